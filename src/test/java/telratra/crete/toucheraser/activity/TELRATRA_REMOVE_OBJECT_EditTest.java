/*
 * Robolectric tests for the editor. Setup puts a white 100 x 80 bitmap with a dark square into
 * clicked, clears albitmap and the touch flag, starts the screen and lets two seconds of
 * main-looper time pass so the fitted picture, the working bitmap and the dialog settle. Most
 * tests stroke the static ivdraw view with raw touch events, wait while touch == 1 marks an erase
 * as running, then read the bitmap ivdraw shows. Static fields may keep their values from one test
 * to the next, so each one the tests depend on is set or cleared first.
 */
package telratra.crete.toucheraser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Helper;

@RunWith(RobolectricTestRunner.class)
public class TELRATRA_REMOVE_OBJECT_EditTest {
    TELRATRA_REMOVE_OBJECT_Edit edit;

    @Before
    public void openEditor() {
        // A white 100 x 80 crop with a dark 10 x 10 square in the middle.
        Bitmap crop = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        crop.eraseColor(Color.WHITE);
        for (int x = 45; x < 55; x++)
            for (int y = 35; y < 45; y++)
                crop.setPixel(x, y, Color.DKGRAY);
        TELRATRA_REMOVE_OBJECT_Constant.clicked = crop;
        // A touch left at 1 by an earlier test would make awaitErase wait its full time and then
        // fail.
        TELRATRA_REMOVE_OBJECT_Constant.albitmap.clear();
        TELRATRA_REMOVE_OBJECT_Edit.touch = 0;
        edit = Robolectric.buildActivity(TELRATRA_REMOVE_OBJECT_Edit.class).setup().visible().get();
        // Two seconds of looper time let delayed main-thread work run, such as closing the dialog,
        // which the first test checks.
        idle(2000);
    }

    void idle(long ms) {
        // idleFor advances Robolectric's clock and runs every main-looper task due within that
        // time; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        TELRATRA_REMOVE_OBJECT_Edit.ivdraw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Waits for the erase that a lifted stroke or remove started. */
    void awaitErase() throws InterruptedException {
        // The erase runs through an AsyncTask and posts back to the main looper. Each pass
        // therefore sleeps 10 ms and drains the looper, up to about five seconds in all.
        for (int i = 0; i < 500 && TELRATRA_REMOVE_OBJECT_Edit.touch == 1; i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(0, TELRATRA_REMOVE_OBJECT_Edit.touch);
    }

    Bitmap shown() {
        // The erase and undo replace this bitmap, so tests can compare it by identity with
        // assertSame.
        return ((BitmapDrawable) TELRATRA_REMOVE_OBJECT_Edit.ivdraw.getDrawable()).getBitmap();
    }

    void click(int id) {
        assertTrue(edit.findViewById(id).performClick());
    }

    @Test
    public void opensWithTheCropFittedAndWaitsForTheWorkingBitmap() {
        Bitmap shown = shown();
        // Only the ratio is checked, within 0.02, because the fitted size depends on the view size
        // Robolectric gives; ivdraw and ivsample must match the fitted picture.
        assertEquals(100f / 80, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        assertEquals(shown.getWidth(), TELRATRA_REMOVE_OBJECT_Edit.ivdraw.getWidth());
        assertEquals(shown.getWidth(), edit.findViewById(R.id.ivsample).getLayoutParams().width);
        assertEquals(shown.getHeight(), edit.findViewById(R.id.ivsample).getLayoutParams().height);
        // By now the dialog must be closed and bitmap must already have the fitted width.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown.getWidth(), TELRATRA_REMOVE_OBJECT_Edit.bitmap.getWidth());
    }

    @Test
    public void aStrokeShowsTheMagnifierThenErasesTheSquareUnderIt() throws Exception {
        // The stroke runs along row 128, through the points that assertErased later reads as the
        // square's middle.
        touch(MotionEvent.ACTION_DOWN, 120, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 128);
        // Drawing the view into a throwaway bitmap runs its onDraw once, standing in for a frame,
        // before the magnifier ivp is checked.
        TELRATRA_REMOVE_OBJECT_Helper.getBitmap(TELRATRA_REMOVE_OBJECT_Edit.ivdraw); // a frame
        assertEquals(View.VISIBLE, TELRATRA_REMOVE_OBJECT_Edit.ivp.getVisibility());
        assertNotNull(TELRATRA_REMOVE_OBJECT_Edit.ivp.getDrawable());
        touch(MotionEvent.ACTION_UP, 200, 128);
        // The progress view shows while the erase runs and is hidden once touch drops back to 0.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.progress).getVisibility());
        awaitErase();
        assertErased(shown());
        assertEquals(View.GONE, edit.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void removeErasesTheStrokesShownAndBackWaitsForIt() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 120, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 128);
        final List<Runnable> erases = new ArrayList<>();
        // Keeping the erase's runnable instead of running it holds touch at 1, so the second
        // remove tap and the first back tap both land while an erase is pending.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable erase) {
                erases.add(erase);
            }
        });
        click(R.id.remove);
        click(R.id.remove); // tapped again while the first erase runs
        // Only one erase was queued, so remove ignores taps while an erase is pending.
        assertEquals(1, erases.size());
        click(R.id.back);
        // Back is ignored while the erase is pending; once it has run, the same tap closes the
        // screen.
        assertFalse(edit.isFinishing());
        erases.get(0).run();
        awaitErase();
        assertErased(shown());
        click(R.id.back);
        assertTrue(edit.isFinishing());
    }

    void assertErased(Bitmap bitmap) {
        // Every pixel is compared with the accent colour from resources, and any match fails the
        // check.
        int accent = edit.getResources().getColor(R.color.colorAccent);
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                assertNotEquals(accent, bitmap.getPixel(x, y));
        // The three points lie on a diagonal 15 view pixels either side of (160, 128), where the
        // stroke crossed the dark square; all must now be white.
        assertEquals(Color.WHITE, bitmap.getPixel(160, 128));
        assertEquals(Color.WHITE, bitmap.getPixel(145, 113));
        assertEquals(Color.WHITE, bitmap.getPixel(175, 143));
    }

    /** Counts the pixels down column x of what ivdraw shows that the brush covers more than half. */
    int brushed(int x) {
        Bitmap view = TELRATRA_REMOVE_OBJECT_Helper.getBitmap(TELRATRA_REMOVE_OBJECT_Edit.ivdraw);
        int count = 0;
        for (int y = 0; y < view.getHeight(); y++)
            if (Color.red(view.getPixel(x, y)) > 128 && Color.green(view.getPixel(x, y)) < 128) count++;
        return count;
    }

    @Test
    public void brushSizeSetsTheWidthOfLaterStrokes() {
        click(R.id.ivbrush);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.linearbrush).getVisibility());
        ((SeekBar) edit.findViewById(R.id.seeksize)).setProgress(7);
        assertEquals("35", ((TextView) edit.findViewById(R.id.tvsize)).getText().toString());
        click(R.id.close);
        assertEquals(View.GONE, edit.findViewById(R.id.linearbrush).getVisibility());
        // At y = 100.5 the brush's edges fall between pixel rows; column 70 lies midway along the
        // stroke, away from both ends.
        touch(MotionEvent.ACTION_DOWN, 20, 100.5f);
        touch(MotionEvent.ACTION_MOVE, 120, 100.5f);
        assertEquals(35, brushed(70), 1); // give or take the anti-aliased edge
    }

    @Test
    public void undoRestoresThePictureBeforeTheLastStroke() throws Exception {
        Bitmap picture = shown(), before = picture.copy(Bitmap.Config.ARGB_8888, false);
        // With nothing to undo, the shown bitmap stays the very same object.
        click(R.id.undo);
        assertSame(picture, shown());
        touch(MotionEvent.ACTION_DOWN, 120, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 128);
        touch(MotionEvent.ACTION_UP, 200, 128);
        awaitErase();
        assertFalse(before.sameAs(shown()));
        click(R.id.undo);
        // Undo brings back pixels equal to the picture before the stroke, and bitmap and the shown
        // image become one object again.
        assertTrue(before.sameAs(shown()));
        assertSame(shown(), TELRATRA_REMOVE_OBJECT_Edit.bitmap);
    }

    @Test
    public void resetClearsTheStrokesAndKeepsThePicture() {
        Bitmap picture = shown();
        touch(MotionEvent.ACTION_DOWN, 120, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 128);
        // The default brush covers 60 pixels down column 130, which lies on the stroke.
        assertEquals(60, brushed(130));
        click(R.id.reset);
        // Reset removes the strokes drawn over the picture but keeps the picture object itself.
        assertEquals(0, brushed(130));
        assertSame(picture, shown());
    }

    @Test
    public void keepAsksThenResetsAllChangesOnlyOnOk() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 120, 128);
        touch(MotionEvent.ACTION_MOVE, 200, 128);
        touch(MotionEvent.ACTION_UP, 200, 128);
        awaitErase();
        Bitmap erased = shown();
        click(R.id.keep);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ivdeny closes the dialog and leaves the erased bitmap on screen.
        assertTrue(dialog.findViewById(R.id.ivdeny).performClick());
        assertFalse(dialog.isShowing());
        assertSame(erased, shown());

        click(R.id.keep);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.ivallow).performClick());
        // ivallow puts clicked back on screen at once. The working bitmap is rebuilt later, so the
        // test idles two seconds before checking the dialog and the dark pixel at (160, 128).
        assertSame(TELRATRA_REMOVE_OBJECT_Constant.clicked, shown());
        idle(2000);
        assertFalse(dialog.isShowing());
        assertEquals(Color.DKGRAY, TELRATRA_REMOVE_OBJECT_Edit.bitmap.getPixel(160, 128));
    }

    @Test
    public void holdingOriginalShowsTheUneditedSample() {
        ImageView original = (ImageView) edit.findViewById(R.id.ivoriginal);
        // Pressing ivoriginal swaps ivdraw for ivsample and releasing swaps them back; pixel (24,
        // 24) of the button's own image must differ between press and release.
        original.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ivsample).getVisibility());
        assertEquals(View.GONE, TELRATRA_REMOVE_OBJECT_Edit.ivdraw.getVisibility());
        int pressed = ((BitmapDrawable) original.getDrawable()).getBitmap().getPixel(24, 24);
        original.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.GONE, edit.findViewById(R.id.ivsample).getVisibility());
        assertEquals(View.VISIBLE, TELRATRA_REMOVE_OBJECT_Edit.ivdraw.getVisibility());
        assertNotEquals(pressed, ((BitmapDrawable) original.getDrawable()).getBitmap().getPixel(24, 24));
    }

    @Test
    public void doneSavesTheJpegAndShareSendsIt() throws Exception {
        click(R.id.done);
        File saved = TELRATRA_REMOVE_OBJECT_Constant.saved_file;
        // The file must sit in a Touch Eraser folder on external storage, be named TE- plus digits
        // plus .jpg, and decode at the size shown on screen.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Touch Eraser"), saved.getParentFile());
        assertTrue(saved.getName().matches("TE-\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
        assertEquals(shown().getWidth(), jpeg.getWidth());
        assertEquals(shown().getHeight(), jpeg.getHeight());
        assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(TELRATRA_REMOVE_OBJECT_Share.class.getName(), next.getComponent().getClassName());

        // Share is built from the intent that done started, so it reads the same edited and
        // saved_file fields.
        TELRATRA_REMOVE_OBJECT_Share share = Robolectric.buildActivity(TELRATRA_REMOVE_OBJECT_Share.class, next).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivshare)).getDrawable()).getBitmap();
        assertSame(TELRATRA_REMOVE_OBJECT_Constant.edited, bitmap);
        assertTrue(share.findViewById(R.id.share).performClick());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // Share wraps its send intent in a chooser; the inner intent is read back from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void nearPixelRefillsMarkedPixelsByItsRules() {
        int size = 8;
        TELRATRA_REMOVE_OBJECT_Edit.bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                TELRATRA_REMOVE_OBJECT_Edit.bitmap.setPixel(x, y, Color.rgb(x * 30, y * 30, 0));
        // Each pixel's colour encodes where it came from: red = 30 * x and green = 30 * y. So
        // rgb(0, 150, 0) at (0, 2) means it was copied from (0, 5).
        int[][] marked = {{0, 2}, {0, 6}, {2, 1}, {5, 5}, {5, 6}};
        // fix_color in the mask marks the pixels nearPixel refills; the result is read back from
        // the static bitmap field afterwards.
        for (int[] p : marked) mask.setPixel(p[0], p[1], TELRATRA_REMOVE_OBJECT_Edit.fix_color);
        TELRATRA_REMOVE_OBJECT_Edit.nearPixel(mask);
        Bitmap result = TELRATRA_REMOVE_OBJECT_Edit.bitmap;
        assertEquals(Color.rgb(0, 150, 0), result.getPixel(0, 2));  // column 0: 3 rows down
        assertEquals(Color.rgb(0, 180, 0), result.getPixel(0, 6));  // no source: unchanged
        assertEquals(Color.rgb(150, 30, 0), result.getPixel(2, 1)); // new column near the top: 3 right
        assertEquals(Color.rgb(150, 60, 0), result.getPixel(5, 5)); // new column: 3 rows up
        assertEquals(Color.rgb(60, 180, 0), result.getPixel(5, 6)); // same column: 3 left
    }
}
