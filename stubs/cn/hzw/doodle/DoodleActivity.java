// Stand-in for the doodle editor library's DoodleActivity: shows the image, draws the finger's
// strokes on it in the paint colour and size, and on leaving (back) saves the drawing as a new
// image beside the original and answers RESULT_OK with its path under KEY_IMAGE_PATH.
package cn.hzw.doodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoodleActivity extends Activity {
    public static final String KEY_PARAMS = "key_doodle_params";
    public static final String KEY_IMAGE_PATH = "key_image_path";

    private DoodleParams params;
    private Bitmap bitmap;

    public static void startActivityForResult(Activity activity, DoodleParams params, int requestCode) {
        Intent intent = new Intent(activity, DoodleActivity.class);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (DoodleParams) getIntent().getSerializableExtra(KEY_PARAMS);
        Bitmap image = params == null ? null : BitmapFactory.decodeFile(params.mImagePath);
        if (image == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (params.mIsFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        // This view only draws freehand lines in one colour and width, and mSupportScaleItem is
        // ignored, unlike the library's editor, which also offers other pens, shapes and text, and
        // can scale items.
        setContentView(new DoodleView(this));
    }

    @Override
    public void onBackPressed() {
        File original = new File(params.mImagePath);
        String name = original.getName().replaceFirst("\\.[^.]*$", "");
        File saved = new File(original.getParentFile(), name + "_doodle_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK, new Intent().putExtra(KEY_IMAGE_PATH, saved.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Shows the image fitted to the view and draws the strokes onto the image itself. */
    private class DoodleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Canvas imageCanvas = new Canvas(bitmap);
        private final Matrix toView = new Matrix();
        private float lastX;
        private float lastY;

        DoodleView(Context context) {
            super(context);
            paint.setColor(params.mPaintColor);
            paint.setStrokeWidth(params.mPaintUnitSize);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, toView, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix toImage = new Matrix();
            toView.invert(toImage);
            float[] point = {event.getX(), event.getY()};
            toImage.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                imageCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
                invalidate();
            }
            lastX = point[0];
            lastY = point[1];
            return true;
        }
    }
}
