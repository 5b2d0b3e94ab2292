/*
 * Robolectric tests that drive the coloring book screens: the picture grid, the gallery and camera
 * pickers, navigation between the games gallery and the painter, the painter view itself, and the
 * sound player. Most tests build an activity, act on it, then take the next started intent off the
 * activity's shadow. For the painter, that intent must target PaintActivity and carry the image
 * source under one of three extras: "url-image" for a bundled asset, "currentPhotoUri" for a
 * gallery pick, or "currentPhotoPath" for a camera file. The camera tests call installCamera
 * before building the activity.
 */
package br.com.peldafen.bibliasagrada.almeida.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import preferences.SoundSettings;
import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.DashboardActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintActivity;
import br.com.peldafen.bibliasagrada.almeida.game.coloringbook.PaintMainActivity;
import br.com.peldafen.bibliasagrada.almeida.game.common.SoundPlayer;

@RunWith(RobolectricTestRunner.class)
public class ColoringBookTest {

    /**
     * The Robolectric application for the current test, used for its package manager, files
     * directories, assets, content resolver and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call pops one intent off the started list, so a second call sees the next launch. It
     * fails unless that intent targets PaintActivity, and it returns the named string extra, or
     * null if the extra is absent.
     */
    private static String started(Activity activity, String extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(extra);
    }

    /** The intent the activity started for a result, taken off both of its started lists. */
    private static Intent launchedForResult(ShadowActivity shadow) {
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        // Robolectric also records a launch for result in the plain started list. Without this
        // pop, the next started() call would read the picker intent, which does not target
        // PaintActivity, and fail.
        shadow.getNextStartedActivity();
        return intent;
    }

    @Test
    public void gridShowsTheBundledPicturesAndATapOpensThePainter() {
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        // The build's assets give the grid three pictures.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 1 is the second entry. The assertion below pins it to coloring/square.png, so a
        // change in the order the pictures are listed breaks this test.
        grid.performItemClick(null, 1, 1);
        assertEquals("coloring/square.png", started(activity, "url-image"));
    }

    /** The coloring book on a build whose assets hold no pictures (the system's assets). */
    public static class WithoutPictures extends PaintMainActivity {
        @Override
        public AssetManager getAssets() {
            // The framework's system resources are not tied to the app package, so listing the
            // coloring pictures through them finds none. The class is public and static so
            // Robolectric can build it with no enclosing test instance.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void withNoPicturesBundledOnlyAToastShows() {
        PaintMainActivity activity = Robolectric.buildActivity(WithoutPictures.class).setup().get();
        // With no pictures the activity never sets an adapter on the grid, and it shows the toast
        // instead.
        assertNull(((GridView) activity.findViewById(R.id.grid)).getAdapter());
        assertEquals("No coloring book images available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickOpensThePainterAndBackingOutOpensNothing() {
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The handler is called directly with a null view argument.
        activity.selectImageFromGallery(null);
        Intent picker = launchedForResult(shadow);
        // A cancelled result with no data must start nothing, so the queue stays empty.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        activity.selectImageFromGallery(null);
        picker = launchedForResult(shadow);
        // The picked content Uri must reach the painter unchanged as its string form.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/7")));
        assertEquals("content://media/picker/0/7", started(activity, "currentPhotoUri"));
    }

    /**
     * Gives the camera intent an app to resolve to, and drops the file roots that FileProvider
     * keeps from an earlier test, whose files directory is gone.
     */
    private void installCamera() throws ReflectiveOperationException {
        // This reads FileProvider's private static cache by reflection (get(null) because the
        // field is static). Clearing it makes the provider rebuild its roots for this test's
        // directories.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Capture";
        // Robolectric's package manager resolves nothing by default, so this makes queries for the
        // capture action find one activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void cameraPhotoOpensThePainterWithTheFileMadeForIt() throws Exception {
        // This must run before the activity is built.
        installCamera();
        PaintMainActivity activity = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
        activity.getImageFromCamera(null);
        Intent capture = launchedForResult(shadowOf(activity));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from a FileProvider whose authority is the package name plus
        // ".provider".
        assertEquals(app.getPackageName() + ".provider", output.getAuthority());
        // The camera returns OK with no data, so the painter path must come from the file the
        // activity made before launching the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        File photo = new File(started(activity, "currentPhotoPath"));
        assertTrue(photo.exists());
        // The photo lives in the external Pictures directory, and the Uri handed to the camera
        // names the same file, so the camera writes where the painter reads.
        assertEquals(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(output.getPath().endsWith(photo.getName()));
    }

    @Test
    public void cameraPhotoStillOpensThePainterAfterTheScreenIsRecreated() throws Exception {
        installCamera();
        ActivityController<PaintMainActivity> controller = Robolectric.buildActivity(PaintMainActivity.class).setup();
        controller.get().getImageFromCamera(null);
        // The IntentForResult is kept for its requestCode, which the result is sent back with
        // after recreation; the next line drains the matching plain entry.
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(controller.get()).getNextStartedActivity();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreation destroys the activity and builds a new instance, so the photo file chosen
        // before launch must survive into it.
        controller.recreate();
        // This delivers the result through the new instance's activity result registry under the
        // original request code.
        controller.get().getActivityResultRegistry().dispatchResult(capture.requestCode, Activity.RESULT_OK, null);
        assertTrue(output.getPath().endsWith(new File(started(controller.get(), "currentPhotoPath")).getName()));
    }

    @Test
    public void galleryOfGamesLeadsToTheColoringBookAndBackLeadsHome() {
        GameGalleryActivity gallery = Robolectric.buildActivity(GameGalleryActivity.class).setup().get();
        // The gallery's list is the first child of the content frame and has no id of its own.
        ListView games = (ListView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, games.getAdapter().getCount());
        shadowOf(games).performItemClick(0);
        assertEquals(PaintMainActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        PaintMainActivity paint = Robolectric.buildActivity(PaintMainActivity.class).setup().get();
        // Back from the painter starts the games gallery and finishes the painter.
        paint.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(GameGalleryActivity.class.getName(), shadowOf(paint).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paint.isFinishing());

        // Back from the games gallery leads to the dashboard.
        gallery.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(DashboardActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * NATIVE graphics make bitmaps hold real pixels, so drawing changes what getPixel returns.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void painterShowsEachKindOfPictureAndADragPaintsIt() throws Exception {
        // Copies one asset into a file for the path extra. The next lines register another asset
        // behind a content Uri for the Uri extra, so both sources are loaded and each must give a
        // 200-pixel-wide picture.
        File file = new File(app.getCacheDir(), "photo.png");
        try (InputStream in = app.getAssets().open("coloring/circle.png"); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        Uri uri = Uri.parse("content://media/external/images/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, app.getAssets().open("coloring/triangle.png"));
        for (Intent intent : new Intent[]{
                new Intent(app, PaintActivity.class).putExtra("currentPhotoPath", file.getPath()),
                new Intent(app, PaintActivity.class).putExtra("currentPhotoUri", uri.toString())}) {
            assertEquals(200, Robolectric.buildActivity(PaintActivity.class, intent).setup().get().getPaintView().getPicture().getWidth());
        }

        PaintActivity activity = Robolectric.buildActivity(PaintActivity.class,
                new Intent(app, PaintActivity.class).putExtra("url-image", "coloring/square.png")).setup().get();
        PaintActivity.PaintView view = activity.getPaintView();
        // The view is laid out at 400x400 over a 200-pixel picture before any touch.
        view.layout(0, 0, 400, 400);
        assertEquals(Color.BLACK, view.getPicture().getPixel(100, 100));
        // Both events share the down time t, and the move comes 10 ms later, as in a real drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 200, 0));
        // After the drag, (100,100) has turned from black to red, while (100,60) stays black, so
        // the stroke covers only part of the picture.
        assertEquals(Color.RED, view.getPicture().getPixel(100, 100));
        assertEquals(Color.BLACK, view.getPicture().getPixel(100, 60));
    }

    @Test
    public void soundPlaysOnlyWhenSoundIsOn() throws Exception {
        SoundPlayer player = new SoundPlayer(app, new SoundSettings(app));
        // The player's private SoundPool is read by reflection so its Robolectric shadow can
        // report which resources were played.
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(player);

        player.playSound(SoundPlayer.Sound.CORRECT);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.correct));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.wrong));

        // Clearing the record keeps the earlier play from satisfying the next check.
        shadowOf(pool).clearPlayed();
        // commit writes synchronously. The same player then stays silent, so the setting is read
        // at play time rather than when the player is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SOUND_ENABLED", false).commit();
        player.playSound(SoundPlayer.Sound.CORRECT);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.correct));
    }
}
