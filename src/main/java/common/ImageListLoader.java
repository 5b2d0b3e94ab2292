package common;

import android.content.Context;

import java.io.IOException;

/**
 * Finds the coloring pictures bundled in the assets folder "coloring".
 */
public class ImageListLoader {

    private static final String FOLDER = "coloring";

    /**
     * Returns their asset paths, such as "coloring/circle.png", in name order.
     */
    public String[] loadImages(Context context) throws IOException {
        String[] names = context.getAssets().list(FOLDER);
        if (names == null) {
            return new String[0];
        }
        java.util.Arrays.sort(names);
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            paths[i] = FOLDER + "/" + names[i];
        }
        return paths;
    }
}
