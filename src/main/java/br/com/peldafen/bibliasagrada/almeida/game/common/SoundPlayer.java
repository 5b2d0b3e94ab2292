/*
 * Plays eleven named sounds through one SoundPool. The constructor loads every sound at once,
 * keyed by its enum ordinal. playSound looks up the pool's ID and plays it only while the settings
 * allow sound. release frees the pool when the owner is done with it.
 */
package br.com.peldafen.bibliasagrada.almeida.game.common;

import preferences.SoundSettings;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * Sound player using SoundPool for sound playback
 */
public class SoundPlayer {

    /**
     * Ordinals are the keys in soundIds, so a new constant also needs a load line in loadSounds,
     * or get falls back to 0.
     */
    public enum Sound {
        DO_1,
        RE_2,
        MI_3,
        FA_4,
        SOL_5,
        LA_6,
        SI_7,
        CORRECT,
        WRONG,
        TOC,
        FINISH
    }

    private SoundPool soundPool;
    /**
     * Maps each Sound ordinal to the ID that SoundPool.load returned for its raw resource.
     */
    private SparseIntArray soundIds;
    private SoundSettings settings;

    public SoundPlayer(Context context, SoundSettings settings) {
        this.settings = settings;
        loadSounds(context);
    }

    private void loadSounds(Context context) {
        // At most 2 streams play at once; since all sounds use priority 0, a third play stops the
        // oldest stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray();

        // Load all sounds onto SoundPool
        soundIds.put(Sound.DO_1.ordinal(), soundPool.load(context, R.raw.do_1, 1));
        // load is asynchronous, so a sound played before its loading finishes stays silent.
        soundIds.put(Sound.RE_2.ordinal(), soundPool.load(context, R.raw.re_2, 1));
        soundIds.put(Sound.MI_3.ordinal(), soundPool.load(context, R.raw.mi_3, 1));
        soundIds.put(Sound.FA_4.ordinal(), soundPool.load(context, R.raw.fa_4, 1));
        soundIds.put(Sound.SOL_5.ordinal(), soundPool.load(context, R.raw.sol_5, 1));
        soundIds.put(Sound.LA_6.ordinal(), soundPool.load(context, R.raw.la_6, 1));
        soundIds.put(Sound.SI_7.ordinal(), soundPool.load(context, R.raw.si_7, 1));
        soundIds.put(Sound.CORRECT.ordinal(), soundPool.load(context, R.raw.correct, 1));
        soundIds.put(Sound.WRONG.ordinal(), soundPool.load(context, R.raw.wrong, 1));
        soundIds.put(Sound.TOC.ordinal(), soundPool.load(context, R.raw.toc, 1));
        soundIds.put(Sound.FINISH.ordinal(), soundPool.load(context, R.raw.finish, 1));
    }

    public void playSound(Sound sound) {
        // The setting is read on every call, so turning sound on or off takes effect without
        // rebuilding the player.
        if (settings.isEnabled()) {
            // Equal left and right volume, priority 0, loop 0 (play once) and rate 1.0 (normal
            // speed).
            soundPool.play(soundIds.get(sound.ordinal()), 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * Frees the pool and its loaded sounds, for the owner to call when it is destroyed; the player
     * plays nothing after.
     */
    public void release() {
        soundPool.release();
    }
}
