/*
 * Robolectric tests for the crop screen. Each test writes a PNG whose single red pixel marks its
 * top-left corner, points cropuri at it and starts the screen. It then follows that pixel through
 * turns, flips and a corner drag by reading getCroppedImage. The picture loads off the main
 * thread, so setup polls the main looper until a cropped image exists.
 */
package telratra.crete.toucheraser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;

@RunWith(RobolectricTestRunner.class)
public class TELRATRA_REMOVE_OBJECT_CropActivityTest {
    TELRATRA_REMOVE_OBJECT_CropActivity crop;
    CropImageView civ;

    @Before
    public void openCrop() throws Exception {
        // A blue 40 x 30 picture whose top-left pixel is red.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // This one red pixel is the marker that every assertion looks for after the picture is
        // turned, mirrored or cropped.
        picture.setPixel(0, 0, Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Set before the activity is built, because the screen is expected to load this Uri as it
        // starts.
        TELRATRA_REMOVE_OBJECT_Constant.cropuri = Uri.fromFile(file);
        crop = Robolectric.buildActivity(TELRATRA_REMOVE_OBJECT_CropActivity.class).setup().visible().get();
        civ = (CropImageView) crop.findViewById(R.id.civ);
        // Decoding runs on another thread and posts its result to the main looper. The loop
        // therefore sleeps and drains the looper up to 500 times, about five seconds, until
        // getCroppedImage stops returning null.
        for (int i = 0; i < 500 && civ.getCroppedImage() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void click(int id) {
        assertTrue(crop.findViewById(id).performClick());
    }

    void assertRed(int width, int height, int x, int y) {
        Bitmap image = civ.getCroppedImage();
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        assertEquals(Color.RED, image.getPixel(x, y));
    }

    @Test
    public void loadsThePictureUnderTheCropHeader() {
        assertEquals("Crop", ((TextView) crop.findViewById(R.id.my_header_text)).getText().toString());
        assertRed(40, 30, 0, 0);
    }

    @Test
    public void rotatesAndFlipsThePicture() {
        click(R.id.rotateRight);
        // Turning 90 degrees right swaps the size to 30 x 40 and carries the top-left pixel to the
        // top-right, at x = 29.
        assertRed(30, 40, 29, 0);
        click(R.id.rotateLeft);
        assertRed(40, 30, 0, 0);
        click(R.id.flipVertical);
        // A vertical flip moves the red pixel from row 0 to the last row, 29; the horizontal flip
        // after it moves it to column 39.
        assertRed(40, 30, 0, 29);
        click(R.id.flipHorizontal);
        assertRed(40, 30, 39, 29);
    }

    @Test
    public void aDraggedCornerCropsAndDoneOpensTheEditor() {
        // The picture is fitted and centred: scale s, the bottom-right corner at (x, y).
        float s = Math.min(civ.getWidth() / 40f, civ.getHeight() / 30f);
        // For a 400 x 600 view: s = min(10, 20) = 10, x = (400 + 400) / 2 = 400 and y = (600 +
        // 300) / 2 = 450, the picture's bottom-right corner in view pixels.
        float x = (civ.getWidth() + 40 * s) / 2, y = (civ.getHeight() + 30 * s) / 2;
        civ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving 10 * s view pixels up and left shifts the bottom-right corner from (40, 30) to
        // (30, 20) in image pixels. The crop is then 30 x 20 and still holds the red top-left
        // pixel.
        civ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 10 * s, y - 10 * s, 0));
        civ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 10 * s, y - 10 * s, 0));
        assertRed(30, 20, 0, 0);
        click(R.id.done);
        // Done is expected to store the crop in clicked, the bitmap the editor starts from, then
        // open the editor and close this screen.
        assertEquals(30, TELRATRA_REMOVE_OBJECT_Constant.clicked.getWidth());
        assertEquals(TELRATRA_REMOVE_OBJECT_Edit.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backClosesTheScreen() {
        click(R.id.back);
        assertTrue(crop.isFinishing());
    }
}
