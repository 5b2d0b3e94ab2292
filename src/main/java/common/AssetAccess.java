package common;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Gives access to the files bundled in the app's assets folder.
 */
public abstract class AssetAccess {

    public static AssetManager getAssetManager(Context context) {
        return context.getApplicationContext().getAssets();
    }
}
