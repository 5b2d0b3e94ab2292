/*
 * Lets the user paint on a picture. onCreate loads it from the first extra that is set, checked in
 * the order asset path, content URI, file path; if none is set or decoding fails, the activity
 * finishes at once. The image is copied into a mutable ARGB_8888 bitmap owned by PaintView.
 * Touches are mapped to bitmap pixels and drawn straight into that bitmap, and onDraw stretches it
 * over the whole view.
 */
package br.com.peldafen.bibliasagrada.almeida.game.coloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;

/**
 * Shows the picture named by the extra it was started with ("url-image", an asset path;
 * "currentPhotoUri"; or "currentPhotoPath") and paints over it where a finger moves.
 */
public class PaintActivity extends BaseActivity {

    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap picture = loadPicture();
        if (picture == null) {
            finish();
            return;
        }
        // A Canvas can draw only into a mutable bitmap, and a decoded one may be immutable, so it
        // is this copy that gets painted.
        paintView = new PaintView(this, picture.copy(Bitmap.Config.ARGB_8888, true));
        setContentView(paintView);
    }

    /**
     * Null when onCreate finished early for lack of a picture.
     */
    public PaintView getPaintView() {
        return paintView;
    }

    private Bitmap loadPicture() {
        String asset = getIntent().getStringExtra("url-image");
        String uri = getIntent().getStringExtra("currentPhotoUri");
        String path = getIntent().getStringExtra("currentPhotoPath");
        // An IOException from either stream is logged and ends in null, as does data the decoder
        // cannot read.
        try {
            if (asset != null) {
                try (InputStream in = getAssets().open(asset)) {
                    return BitmapFactory.decodeStream(in);
                }
            } else if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri))) {
                    return BitmapFactory.decodeStream(in);
                }
            } else if (path != null) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The picture stretched over the view; each drag draws a line in one colour onto it.
     */
    public static class PaintView extends View {

        private final Bitmap picture;
        private final Canvas pictureCanvas;
        private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect bounds = new Rect();
        /**
         * Last touch point in bitmap pixels, the start of the next line segment.
         */
        private float lastX;
        private float lastY;

        public PaintView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            this.pictureCanvas = new Canvas(picture);
            brush.setColor(Color.RED);
            brush.setStyle(Paint.Style.STROKE);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setStrokeWidth(12f);
        }

        public Bitmap getPicture() {
            return picture;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(picture, null, bounds, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // Maps view coordinates to bitmap pixels, because onDraw stretches the bitmap to the
            // view. For example, a touch at x 540 in a 1080 px wide view over a 500 px picture
            // lands at 250.
            float x = event.getX() * picture.getWidth() / getWidth();
            float y = event.getY() * picture.getHeight() / getHeight();
            // Only moves draw; a down event just sets the start point, so each drag starts where
            // the finger lands instead of joining the previous stroke.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                pictureCanvas.drawLine(lastX, lastY, x, y, brush);
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
