package preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The games' sound on/off setting, SOUND_ENABLED in the default preferences (on when unset).
 */
public class SoundSettings {

    private final Context context;

    public SoundSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SOUND_ENABLED", true);
    }
}
