/*
 * Feeds a grid with square thumbnails of bundled asset pictures. getView decodes a picture the
 * first time its position is shown and keeps the Bitmap in a slot parallel to the paths, so
 * scrolling back reuses it. release recycles every kept Bitmap and empties its slot, after which
 * getView would decode that picture again.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the bundled pictures named by their asset paths, each loaded once and kept until release.
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] paths;
    /**
     * Same length as paths; a null slot means the picture is not yet decoded, or has been
     * released.
     */
    private final Bitmap[] bitmaps;

    public ImageGridAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
        this.bitmaps = new Bitmap[paths.length];
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 100 dp in pixels: at density 2.0 each cell is 200 by 200 px.
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A failed open is only logged, leaving the slot null. The cell then shows no image, and
        // the next getView for that position tries again.
        if (bitmaps[position] == null) {
            try (InputStream in = context.getAssets().open(paths[position])) {
                bitmaps[position] = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        imageView.setImageBitmap(bitmaps[position]);
        return imageView;
    }

    /**
     * Frees the loaded pictures.
     */
    public void release() {
        for (int i = 0; i < bitmaps.length; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }
}
