/*
 * Colours views for a screen mode stored under SCREEN_MODE, with 1 as the fallback value. Where a
 * method sets a background, modes 0 and 3 use dark grey and mode 1 white. Mode 0 mostly sets white
 * text and mode 1 black text, mode 3 changes only backgrounds, and any other mode changes nothing.
 * applyThemeToViews walks a view tree and calls the per-type methods, so several methods can act
 * on the same view. Lists of resource ids exempt chosen layouts and texts.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import preferences.SettingsStore;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

/**
 * ThemeColorizer — aplica cores e estilos a diversos tipos de View conforme o modo de tela.
 *
 * Regras adotadas:
 *  - SCREEN_MODE em SettingsStore: 0, 1 ou 3.
 *  - Views com IDs específicos são ignoradas.
 */
public abstract class ThemeColorizer {

    // Chave de leitura do modo.
    private static final String KEY_SCREEN_MODE = "SCREEN_MODE";

    /**
     * Reads SCREEN_MODE and passes 1 as the value to use when none is stored.
     */
    public static int getScreenMode(SettingsStore so) {
        return so.getInt(KEY_SCREEN_MODE, 1);
    }

    /** Percorre recursivamente a hierarquia de View Groups aplicando o tema. */
    public static void applyThemeToViews(int mode, ViewGroup pv) {
        // Only the children are themed, never the group passed in. The type checks are separate
        // ifs, so a view matching several types gets each call in turn and the last one wins. A
        // Button in mode 1 first gets black text from applyThemeToTextView, then white from
        // applyThemeToButton, so it ends white. A SwitchCompat in mode 1 ends black, because
        // applyThemeToSwitch runs last. An exempt TextView id does not stop the Button handler.
        for (int i = 0; i < pv.getChildCount(); i++) {
            View v = pv.getChildAt(i);

            if (v instanceof LinearLayout) {
                ThemeColorizer.applyThemeToLayout(mode, (LinearLayout) v);
            }
            if (v instanceof TextView) {
                ThemeColorizer.applyThemeToTextView(mode, (TextView) v);
            }
            if (v instanceof Button) {
                ThemeColorizer.applyThemeToButton(mode, (Button) v);
            }
            if (v instanceof AutoCompleteTextView) {
                ThemeColorizer.applyThemeToAutoComplete(mode, (AutoCompleteTextView) v);
            }
            if (v instanceof TimePicker) {
                // Sem ação para TimePicker.
            }
            if (v instanceof SwitchCompat) {
                ThemeColorizer.applyThemeToSwitch(mode, (SwitchCompat) v);
            }
            // Descends into any group that has children after styling the group itself, including
            // a LinearLayout whose background was just set or skipped by id.
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
                ThemeColorizer.applyThemeToViews(mode, (ViewGroup) v);
            }
        }
    }

    /** Aplica cor de fundo em view genérica, com exceções por ID. */
    public static void applyThemeToView(int mode, View v) {
        if (v == null) return;

        // Views with these ids keep their background in every mode. applyThemeToLayout checks the
        // same list.
        switch (v.getId()) {
            case R.id.menu_top:
            case R.id.admob_principal_layout:
            case R.id.llPa1:
            case R.id.llPa2:
            case R.id.llEsconde:
            case R.id.admob_rodape_navigation_inline:
            case R.id.nav_footer:
                // Bloqueados: não altera fundo
                return;
            default:
                break;
        }

        switch (mode) {
            case 0:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                v.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de hint/fundo em AutoCompleteTextView conforme o modo. */
    public static void applyThemeToAutoComplete(int mode, AutoCompleteTextView v) {
        if (v == null) return;

        // Mode 3 sets the background instead of the hint colour, so the hint keeps its colour in
        // that mode.
        switch (mode) {
            case 0:
                v.setHintTextColor(Color.WHITE);
                break;
            case 1:
                v.setHintTextColor(Color.BLACK);
                break;
            case 3:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de texto/fundo em Button conforme o modo. */
    public static void applyThemeToButton(int mode, Button b) {
        if (b == null) return;

        // Mode 1 sets white text, the same as mode 0. Mode 3 changes only the background.
        switch (mode) {
            case 0:
                b.setTextColor(Color.WHITE);
                break;
            case 1:
                b.setTextColor(Color.WHITE);
                break;
            case 3:
                b.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de hint/fundo em EditText conforme o modo. */
    public static void applyThemeToEditText(int mode, EditText et) {
        if (et == null) return;

        // Sets both hint and background in modes 0 and 1, but only the background in mode 3.
        switch (mode) {
            case 0:
                et.setHintTextColor(Color.WHITE);
                et.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                et.setHintTextColor(Color.BLACK);
                et.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                et.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de fundo em LinearLayout com exceções por ID. */
    public static void applyThemeToLayout(int mode, LinearLayout ll) {
        if (ll == null) return;

        switch (ll.getId()) {
            case R.id.menu_top:
            case R.id.admob_principal_layout:
            case R.id.llPa1:
            case R.id.llPa2:
            case R.id.llEsconde:
            case R.id.admob_rodape_navigation_inline:
            case R.id.nav_footer:
                // Bloqueados: não altera fundo
                return;
            default:
                break;
        }

        switch (mode) {
            case 0:
                ll.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                ll.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                ll.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de fundo em ListView conforme o modo. */
    public static void applyThemeToListView(int mode, ListView v) {
        if (v == null) return;

        switch (mode) {
            case 0:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                v.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de texto em TextView com exceções por ID. */
    public static void applyThemeToTextView(int mode, TextView v) {
        if (v == null) return;

        // Texts with these ids keep their colour. applyTextColor checks the same list without
        // id_dica, so id_dica can still be recoloured there.
        switch (v.getId()) {
            case R.id.tt:
            case R.id.tvVers:
            case R.id.id_versiculo_destaque:
            case R.id.id_descricao_versiculo_destaque:
            case R.id.id_referencia_versiculo_destaque:
            case R.id.id_btn_salvar:
            case R.id.id_btn_editar:
            case R.id.id_dica:
                // Bloqueados: não altera cor de texto
                return;
            default:
                break;
        }

        switch (mode) {
            case 0:
                v.setTextColor(Color.WHITE);
                break;
            case 1:
                v.setTextColor(Color.BLACK);
                break;
            // Mode 3 greys the background rather than changing the text colour.
            case 3:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Aplica cor de fundo/texto em SwitchCompat conforme o modo. */
    public static void applyThemeToSwitch(int mode, SwitchCompat s) {
        if (s == null) return;

        // Sets background and text together in modes 0 and 1. Because it is the last handler in
        // the tree walk, its text colour overrides the ones set by the TextView and Button
        // handlers.
        switch (mode) {
            case 0:
                s.setBackgroundColor(Color.DKGRAY);
                s.setTextColor(Color.WHITE);
                break;
            case 1:
                s.setBackgroundColor(Color.WHITE);
                s.setTextColor(Color.BLACK);
                break;
            case 3:
                s.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }

    /** Atualiza a cor do texto de um TextView conforme o modo, exceto em IDs bloqueados. */
    public static void applyTextColor(int mode, TextView v, int colorHex) {
        // Works like applyThemeToTextView, except that mode 1 uses the caller's colorHex instead
        // of black. For example, mode 1 with a blue value gives blue text, while mode 0 ignores
        // the value and sets white.
        if (v == null) return;

        switch (v.getId()) {
            case R.id.tt:
            case R.id.tvVers:
            case R.id.id_versiculo_destaque:
            case R.id.id_descricao_versiculo_destaque:
            case R.id.id_referencia_versiculo_destaque:
            case R.id.id_btn_salvar:
            case R.id.id_btn_editar:
                // Bloqueados: não altera cor de texto
                return;
            default:
                break;
        }

        switch (mode) {
            case 0:
                v.setTextColor(Color.WHITE);
                break;
            case 1:
                v.setTextColor(colorHex);
                break;
            case 3:
                v.setBackgroundColor(Color.DKGRAY);
                break;
            default:
                break;
        }
    }
}
