/*
 * Colours the rows of a book spinner by screen mode. The closed spinner's row gets only a text
 * colour, while each drop-down row also gets a background so the open list stays readable in both
 * modes.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner rows in white on dark gray for screen mode 0, black on white otherwise.
 */
public class BookSpinnerAdapter extends ArrayAdapter<String> {

    private final int screenMode;

    public BookSpinnerAdapter(Context context, int layout, String[] items, int screenMode) {
        super(context, layout, items);
        this.screenMode = screenMode;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getDropDownView(position, convertView, parent);
        // Any mode other than 0 gets the light scheme. The base adapter may hand back a recycled
        // row, so both colours are set again on every call.
        tv.setTextColor(screenMode == 0 ? Color.WHITE : Color.BLACK);
        tv.setBackgroundColor(screenMode == 0 ? Color.DKGRAY : Color.WHITE);
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setTextColor(screenMode == 0 ? Color.WHITE : Color.BLACK);
        return tv;
    }
}
