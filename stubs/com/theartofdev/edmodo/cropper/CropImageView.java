// Small working replacement (stubs/) for the image-cropping library's view, which no registry here
// serves: written from the crop screen's calls. It shows an image fitted to the view, turns and
// mirrors it, and crops it to a frame whose corners the user drags.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

public class CropImageView extends View {
    private Bitmap image;
    /** The crop frame, in the image's own pixels. */
    private final RectF crop = new RectF();
    private final Paint paint = new Paint();
    private float scale = 1, offsetX, offsetY;
    /** The corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 none. */
    private int corner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                // Decodes the full-size picture on a plain thread and ignores EXIF orientation.
                // The library's view loads on a background task, can downsample large pictures and
                // applies the EXIF rotation.
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        setImage(result);
                    }
                });
            }
        }).start();
    }

    private void setImage(Bitmap bitmap) {
        image = bitmap;
        if (image != null) {
            crop.set(0, 0, image.getWidth(), image.getHeight());
        }
        invalidate();
    }

    public void flipImageVertically() {
        Matrix m = new Matrix();
        m.setScale(1, -1);
        transform(m);
    }

    public void flipImageHorizontally() {
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        transform(m);
    }

    public void rotateImage(int degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        transform(m);
    }

    /** Applies m to the image and the frame alike, moved so that both start at 0, 0. */
    private void transform(Matrix m) {
        if (image == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
        m.mapRect(bounds);
        m.postTranslate(-bounds.left, -bounds.top);
        m.mapRect(crop);
        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (image == null) {
            return null;
        }
        int left = Math.round(crop.left), top = Math.round(crop.top);
        return Bitmap.createBitmap(image, left, top, Math.max(1, Math.round(crop.right) - left),
                Math.max(1, Math.round(crop.bottom) - top));
    }

    /** Fits the image inside the view, centred, keeping its aspect ratio. */
    private void fit() {
        scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        offsetX = (getWidth() - image.getWidth() * scale) / 2;
        offsetY = (getHeight() - image.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        fit();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.restore();

        RectF frame = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
                offsetX + crop.right * scale, offsetY + crop.bottom * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF009688);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(i == 0 || i == 3 ? frame.left : frame.right,
                    i < 2 ? frame.top : frame.bottom, 12, paint);
        }
    }

    /**
     * Only the four corners can be dragged here, and the frame shrinks to one pixel. The library's
     * view also moves the frame by its edges and middle and keeps it above a minimum size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        fit();
        float x = Math.max(0, Math.min(image.getWidth(), (event.getX() - offsetX) / scale));
        float y = Math.max(0, Math.min(image.getHeight(), (event.getY() - offsetY) / scale));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the nearest corner within 40 view pixels of the finger.
                float best = 40 / scale;
                corner = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(x - (i == 0 || i == 3 ? crop.left : crop.right),
                            y - (i < 2 ? crop.top : crop.bottom));
                    if (d < best) {
                        best = d;
                        corner = i;
                    }
                }
                return corner >= 0;
            case MotionEvent.ACTION_MOVE:
                // The frame stays inside the image and at least one pixel wide and high.
                if (corner == 0 || corner == 3) {
                    crop.left = Math.min(x, crop.right - 1);
                } else if (corner >= 0) {
                    crop.right = Math.max(x, crop.left + 1);
                }
                if (corner == 0 || corner == 1) {
                    crop.top = Math.min(y, crop.bottom - 1);
                } else if (corner >= 0) {
                    crop.bottom = Math.max(y, crop.top + 1);
                }
                invalidate();
                return true;
            default:
                corner = -1;
                return true;
        }
    }
}
