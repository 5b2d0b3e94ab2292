/*
 * Shows a grid of coloring images and opens PaintActivity with one of three extras: "url-image"
 * for a grid item, "currentPhotoUri" for a gallery pick, or "currentPhotoPath" for a camera photo.
 * onCreate registers the gallery and camera launchers, and their results come back through
 * onGalleryResult and onCameraResult. The camera flow depends on shared state: createImageFile
 * sets photoPath before the camera starts, onCameraResult reads it, and the saved instance state
 * keeps it across recreation. Each result path and toast first checks isAlive, and onDestroy
 * releases the grid adapter.
 */
package br.com.peldafen.bibliasagrada.almeida.game.coloringbook;

import adapters.ImageGridAdapter;

import helpers.ToastHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import helpers.NavigationHelper;
import common.ImageListLoader;
import analytics.AnalyticsTracker;
import ads.InterstitialAdHelper;

public class PaintMainActivity extends BaseActivity {

    private ActivityResultLauncher<PickVisualMediaRequest> galleryLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ImageGridAdapter imageAdapter;
    /**
     * Absolute path of the file the camera writes into; it stays null until getImageFromCamera
     * creates a file, and the saved state keeps it under the same "currentPhotoPath" key that
     * PaintActivity receives.
     */
    private String photoPath;

    private void registerGalleryLauncher() {
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                this::onGalleryResult
        );
    }

    private void registerCameraLauncher() {
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCameraResult
        );
    }

    /**
     * The picker delivers a null uri when the user backs out without choosing, so nothing opens in
     * that case.
     */
    private void onGalleryResult(Uri uri) {
        if (uri != null && isAlive()) {
            startPaintWithUri(uri);
        }
    }

    /**
     * The image is not read from the result data: EXTRA_OUTPUT made the camera write into the file
     * at photoPath, so only the result code is checked here.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && isAlive()) {
            startPaintWithPhotoPath();
        }
    }

    /**
     * Side effect: photoPath is set here, before the camera starts, because onCameraResult reads
     * it afterwards; onSaveInstanceState keeps it if the screen is recreated meanwhile.
     */
    private File createImageFile() throws IOException {
        // The prefix becomes "JPEG_" plus date and time; createTempFile adds a random part and
        // ".jpg", so two photos in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir returns null when shared storage is unavailable; createTempFile then
        // falls back to the system temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        
        if (storageDir != null && !storageDir.exists()) {
            storageDir.mkdirs();
        }
        
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * This does nothing when photoPath is null, for example if the path was never set before the
     * result arrived.
     */
    private void startPaintWithPhotoPath() {
        if (photoPath != null) {
            try {
                Intent intent = new Intent(this, PaintActivity.class);
                intent.putExtra("currentPhotoPath", photoPath);
                startActivity(intent);
                overridePendingTransition(2130772003, 2130772004);
            } catch (Exception e) {
                e.printStackTrace();
                if (isAlive()) {
                    ToastHelper.showLongBottom(this, "Erro ao processar foto");
                }
            }
        }
    }

    private void startPaintWithUri(Uri imageUri) {

        // This throws SecurityException when the URI was not granted persistably; it is caught so
        // the image still opens with the temporary read grant.
        try {
            getContentResolver().takePersistableUriPermission(
                    imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        
        try {
            Intent intent = new Intent(this, PaintActivity.class);
            intent.putExtra("currentPhotoUri", imageUri.toString());
            startActivity(intent);
            overridePendingTransition(2130772003, 2130772004);
        } catch (Exception e) {
            e.printStackTrace();
            if (isAlive()) {
                ToastHelper.showLongBottom(this, "Erro ao abrir imagem");
            }
        }
    }

    private void initAds() {
        try {
            InterstitialAdHelper adHelper = new InterstitialAdHelper(this);
            adHelper.showAd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results and callbacks can arrive while the activity is finishing or destroyed; this check
     * keeps them from starting screens or showing toasts then.
     */
    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Takes a View so it can serve as a click handler; launching the picker can fail, and then the
     * user gets a toast instead of a crash.
     */
    public void selectImageFromGallery(View view) {
        try {
            galleryLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
            if (isAlive()) {
                ToastHelper.showLongBottom(this, "Não foi possível abrir o seletor de imagens");
            }
        }
    }

    public void getImageFromCamera(View view) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app handles image capture, the tap does nothing and shows no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                if (isAlive()) {
                    ToastHelper.showLongBottom(this, ex.getLocalizedMessage());
                }
                return;
            }
            
            if (photoFile != null) {
                // The authority is the package name plus ".provider"; getUriForFile throws
                // IllegalArgumentException unless a FileProvider is declared with that authority.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraLauncher.launch(takePictureIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_main);
        // photoPath is restored before anything else so a camera result delivered after recreation
        // still finds the file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("currentPhotoPath");
        }

        // If the activity is already finishing, setup stops here: no launchers, ads, grid or
        // screen tracking.
        if (!isAlive()) {
            return;
        }

        // registerForActivityResult must run before the activity reaches STARTED, which is why
        // both launchers are registered during onCreate.
        registerGalleryLauncher();
        registerCameraLauncher();
        initAds();
        loadColoringImages();

        AnalyticsTracker.getInstance().trackScreen("paint");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", photoPath);
    }

    /**
     * The adapter is released and detached from the grid before super.onDestroy, and any error is
     * only logged so destruction always completes.
     */
    @Override
    protected void onDestroy() {
        try {
            if (imageAdapter != null) {
                imageAdapter.release();
                imageAdapter = null;
            }
            GridView gv = findViewById(R.id.grid);
            if (gv != null) {
                gv.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed() {
        // Back returns explicitly to the game gallery and finishes this screen instead of relying
        // on the back stack.
        NavigationHelper.callActivity(this, GameGalleryActivity.class);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadColoringImages() {
        try {
            ImageListLoader loader = new ImageListLoader();
            String[] images = loader.loadImages(this);

            // With no images, the user sees a toast and the grid keeps no adapter or click
            // listener.
            if (images == null || images.length == 0) {
                if (isAlive()) {
                    ToastHelper.showLongBottom(this, "No coloring book images available");
                }
                return;
            }
            
            GridView gv = findViewById(R.id.grid);
            if (gv != null) {
                imageAdapter = new ImageGridAdapter(this, images);
                gv.setAdapter( imageAdapter );
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (isAlive()) {
                            try {
                                Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
                                // The modulo keeps the index inside the array: with 10 images,
                                // position 3 stays 3 and a position of 12 would map to 2.
                                intent.putExtra("url-image", images[position % images.length]);
                                startActivityWithInterstitial(PaintActivity.class, getInterstitialStep(), intent);
                                overridePendingTransition(2130772003, 2130772004);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isAlive()) {
                ToastHelper.showLongBottom(this, "Error loading images: " + e.getLocalizedMessage());
            }
        }
    }
}
