/*
 * Lets the user paint over parts of an image and then fills the painted pixels from nearby ones.
 * onCreate shows Constant.clicked in the drawing view, sized after layout, and two seconds later
 * captures the view into the static working bitmap. remove captures the view again with its
 * strokes and starts EraseTask, which sets the static touch flag that most handlers check. The
 * task runs nearPixel off the UI thread, then shows the patched bitmap and clears the strokes.
 * undo pops a bitmap from the shared history list, keep restores the original, and done saves the
 * view as a JPEG before opening the share screen.
 */
package telratra.crete.toucheraser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Helper;
import telratra.crete.toucheraser.view.TELRATRA_REMOVE_OBJECT_DrawView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TELRATRA_REMOVE_OBJECT_Edit extends Activity implements View.OnTouchListener {

    public static ImageView ivp, ivpr;
    /**
     * Mutable working copy that nearPixel both reads from and writes into; setPixel needs a
     * mutable bitmap, which is why it is built with copy(..., true).
     */
    static Bitmap bitmap;
    static TELRATRA_REMOVE_OBJECT_DrawView ivdraw;
    static int fix_color;
    static ProgressBar bar;
    /**
     * Set to 1 while an EraseTask runs and back to 0 when it ends; handlers that check it do
     * nothing in between, so the working bitmap isn't swapped or recaptured mid-erase.
     */
    public static int touch = 0;
    public static RelativeLayout relmain;
    TextView tvsize;
    Context context;
    MaterialDialog dialog;
    Bitmap temp;
    /**
     * brushWidth is kept as a multiple of 5 because it is always derived from the seek bar as
     * progress times 5.
     */
    int lwidth, lheight, brushWidth = 60;
    TextView header;
    ImageView ivbrush, ivsample, ivoriginal;
    LinearLayout linearbrush;
    SeekBar sb;
    InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_remove_object_activity_edit_new);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        header = (TextView) findViewById(R.id.my_header_text);
        ivoriginal = (ImageView) findViewById(R.id.ivoriginal);
        relmain = (RelativeLayout) findViewById(R.id.relmain);
        ivp = (ImageView) findViewById(R.id.ivpreview1);
        ivpr = (ImageView) findViewById(R.id.ivpreview2);
        ivsample = (ImageView) findViewById(R.id.ivsample);
        ivdraw = (TELRATRA_REMOVE_OBJECT_DrawView) findViewById(R.id.ivdraw);
        bar = (ProgressBar) findViewById(R.id.progress);
        ivbrush = (ImageView) findViewById(R.id.ivbrush);

        linearbrush = (LinearLayout) findViewById(R.id.linearbrush);
        sb = (SeekBar) findViewById(R.id.seeksize);
        tvsize = (TextView) findViewById(R.id.tvsize);

        header.setText(R.string.edit);

        // The seek bar stores the width divided by 5: 60 becomes progress 12, and the label shows
        // 12 × 5 = 60.
        sb.setProgress(brushWidth / 5);
        tvsize.setText("" + sb.getProgress() * 5);

        // Strokes are drawn in this color and nearPixel finds them by an exact match on it, so the
        // two must stay the same value.
        fix_color = getResources().getColor(R.color.colorAccent);

        ivdraw.setBrushColor(fix_color);
        ivdraw.setWidth(brushWidth);
        try {
            // The view has no width or height until layout has run, so the resize waits 500 ms to
            // read real measurements.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    lwidth = ivdraw.getWidth();
                    lheight = ivdraw.getHeight();
                    temp = TELRATRA_REMOVE_OBJECT_Helper.bitmapResize(TELRATRA_REMOVE_OBJECT_Constant.clicked, lwidth, lheight);
                    // Both views get the resized bitmap's own size, so the drawing view and the
                    // comparison image cover the same area.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(temp.getWidth(),
                            temp.getHeight());
                    ivdraw.setLayoutParams(params);
                    ivsample.setLayoutParams(params);
                    ivdraw.setImageBitmap(temp);
                    ivsample.setImageBitmap(temp);
                }
            }, 500);

            dialog = new MaterialDialog.Builder(this)
                    .title("Please Wait")
                    .content("Processing Image..")
                    .cancelable(false)
                    .progress(true, 0).build();
            dialog.show();
            // Runs after the 500 ms resize, so the capture holds the resized image; the
            // non-cancelable dialog blocks input until the capture is done.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // createBitmap copies the capture, and its ARGB_8888 mutable copy becomes the
                    // working bitmap that nearPixel edits.
                    Bitmap bm = Bitmap.createBitmap(TELRATRA_REMOVE_OBJECT_Helper.getBitmap(ivdraw));
                    if (bm != null) {
                        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                        TELRATRA_REMOVE_OBJECT_Helper.showLog("drawingCache null");
                    }
                    dialog.dismiss();

                }
            }, 2000);
        } catch (Exception e) {
        }
        ivoriginal.setOnTouchListener(this);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 7, for example, gives a brush width of 35, which is passed straight to
                // the drawing view.
                brushWidth = progress * 5;
                tvsize.setText("" + brushWidth);

                ivdraw.setWidth(brushWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true below keeps this view receiving the UP that follows a DOWN, so pressing
        // shows the unedited sample and releasing brings the drawing view back.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touch == 0) {

                    ivdraw.setVisibility(View.GONE);
                    ivsample.setVisibility(View.VISIBLE);
                    ivoriginal.setImageResource(R.drawable.original_pressed);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touch == 0) {
                    ivdraw.setVisibility(View.VISIBLE);
                    ivsample.setVisibility(View.GONE);
                    ivoriginal.setImageResource(R.drawable.original_unpressed);
                }
                break;


        }
        return true;
    }


    public void close(View v) {
        if (touch == 0) {
            ivbrush.setImageResource(R.drawable.brush_unpressed);
            linearbrush.setVisibility(View.GONE);
        }
    }

    public void done(View v) {
        // The ad is shown only if it has finished loading; the save below runs either way.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        if (touch == 0) {
            // The save uses a fresh capture of the drawing view rather than the working bitmap
            // field, and the same capture is stored in Constant.edited.
            Bitmap bitmap = TELRATRA_REMOVE_OBJECT_Helper.getBitmap(ivdraw);
            TELRATRA_REMOVE_OBJECT_Constant.edited = bitmap;

            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Touch Eraser");
            myDir.mkdirs();

            Random generator = new Random();
            // n runs from 0 to 9999, so 42 gives TE-42.jpg; an existing file with that name is
            // deleted first, so an equal number replaces the earlier image.
            int n = generator.nextInt(10000);

            String fname = "TE-" + n + ".jpg";
            File file = new File(myDir, fname);
            TELRATRA_REMOVE_OBJECT_Constant.saved_file = file;
            if (file.exists())
                file.delete();
            // try-with-resources closes the stream again after the explicit close; if opening or
            // writing fails, the exception text is shown and the share screen is not opened.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                TELRATRA_REMOVE_OBJECT_Helper.show(this, "Image Saved");
                TELRATRA_REMOVE_OBJECT_Constant.from = 0;
                Intent intent = new Intent(TELRATRA_REMOVE_OBJECT_Edit.this, TELRATRA_REMOVE_OBJECT_Share.class);
                startActivity(intent);
            } catch (FileNotFoundException e) {
                TELRATRA_REMOVE_OBJECT_Helper.show(this, e.toString());
            } catch (IOException e) {
                TELRATRA_REMOVE_OBJECT_Helper.show(this, e.toString());
            }
        }
    }

    public void back(View v) {
        if (touch == 0)
            finish();
    }

    public void remove(View v) {
        if (touch == 0) {
            // nearPixel reads stroke positions from this capture and takes the replacement colors
            // from the working bitmap.
            Bitmap bm = Bitmap.createBitmap(TELRATRA_REMOVE_OBJECT_Helper.getBitmap(ivdraw));
            EraseTask task = new EraseTask(bm);
            task.execute();
        }
    }

    public void reset(View v) {
        // Clears only the painted strokes; the working bitmap and the shown image stay as they
        // are.
        ivdraw.resetPaths();
    }

    public void undo(View v) {
        if (touch == 0) {
            // Entries are used newest-first: the last one is shown, becomes the working bitmap and
            // is then removed, so an empty list leaves undo with nothing to do.
            int size = TELRATRA_REMOVE_OBJECT_Constant.albitmap.size();
            if (size > 0) {
                System.out.println("OOO : size -> " + size);
                ivdraw.setImageBitmap(TELRATRA_REMOVE_OBJECT_Constant.albitmap.get(size - 1));
                bitmap = TELRATRA_REMOVE_OBJECT_Constant.albitmap.get(size - 1);
                TELRATRA_REMOVE_OBJECT_Constant.albitmap.remove(size - 1);
            }
        }
    }

    public void bsize(View v) {
        if (touch == 0) {
            // Toggles the brush panel: when it is hidden it is shown with the pressed icon, and
            // when it is visible it is hidden through close.
            if (linearbrush.getVisibility() == View.GONE) {
                linearbrush.setVisibility(View.VISIBLE);
                ivbrush.setImageResource(R.drawable.brush_pressed);
            } else {
                close(null);
            }
        }
    }

    public void keep(View v) {
        if (touch == 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.telratra_remove_object_dialog_new, null);
            final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
            dialog.setContentView(dialogView);
            ImageView ok, cancel;

            ok = (ImageView) dialogView.findViewById(R.id.ivallow);
            cancel = (ImageView) dialogView.findViewById(R.id.ivdeny);

            TextView tv = (TextView) dialogView.findViewById(R.id.tvalert);

            TextView tvtitle = (TextView) dialogView.findViewById(R.id.tvtitle);
            tvtitle.setText("Reset All Changes");


            tv.setText("Are you sure you want to undone all the changes you have made in image ?");

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Restores the unedited cropped image and drops the strokes, then recaptures
                    // the working bitmap after 2000 ms as onCreate does; the confirmation dialog
                    // stays up until that capture finishes.
                    ivdraw.setImageBitmap(TELRATRA_REMOVE_OBJECT_Constant.clicked);
                    ivdraw.resetPaths();
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bm = Bitmap.createBitmap(TELRATRA_REMOVE_OBJECT_Helper.getBitmap(ivdraw));
                            if (bm != null) {
                                bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                            } else {
                                TELRATRA_REMOVE_OBJECT_Helper.showLog("drawingCache null");
                            }
                            dialog.dismiss();

                        }
                    }, 2000);

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Replaces every brush-colored pixel of bm with a pixel three steps away in the working bitmap.
    public static void nearPixel(Bitmap bm) {
        // tempx holds the column of the last brush pixel seen and starts at 0.
        int tempx = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Columns run outer and rows inner, so each column is scanned top to bottom; because
        // bitmap is written in place, a source pixel patched earlier in the scan passes on its new
        // color.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = bm.getPixel(i, j);
                if (color == fix_color) {
                    // Same-column branch, which also takes any brush pixels in column 0 while
                    // tempx is still 0. Example: brush pixels at (10,20) then (10,21); the first
                    // goes to the other branch and tempx becomes 10, so the second copies (7,21).
                    if (i <= tempx) {
                        // (i - 3) > 0 needs i of at least 4; otherwise the pixel 3 below is used
                        // if it lies inside the bitmap, and when neither holds the pixel keeps its
                        // brush color.
                        if ((i - 3) > 0 && (i - 3) < width)

                            bitmap.setPixel(i, j, bitmap.getPixel(i - 3, j));

                        else if (((j + 3) > 0) && (j + 3) < height)
                            bitmap.setPixel(i, j, bitmap.getPixel(i, j + 3));

                    } else if (i > tempx) {
                        // The first brush pixel found in a new column copies the pixel 3 above,
                        // e.g. (10,20) takes (10,17), and needs j of at least 4; otherwise it
                        // copies the pixel 3 to the right if that pixel lies inside the bitmap.
                        if (((j - 3) < height) && ((j - 3) > 0))
                            bitmap.setPixel(i, j, bitmap.getPixel(i, j - 3));

                        else if ((i + 3) < width && (i + 3) > 0) {
                            bitmap.setPixel(i, j, bitmap.getPixel(i + 3, j));
                        }
                    }
                    // Updating tempx here sends every later brush pixel in the same column to the
                    // same-column branch.
                    tempx = i;
                }
            }
        }
    }

    public static class EraseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Capture of the view with its strokes; it is only read, to find where the brush color
         * lies.
         */
        Bitmap bm;
        public EraseTask(Bitmap bitmap) {
            bm = bitmap;
            // The flag is set in the constructor, which runs on the UI thread inside remove, so it
            // is up before execute is called.
            touch = 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute and onPostExecute run on the UI thread, so all view changes happen
            // there, while doInBackground touches only bitmaps.
            bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            nearPixel(bm);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The strokes are cleared before the patched bitmap is shown, and touch is reset last,
            // so handlers unlock only once the result is on screen.
            ivdraw.resetPaths();
            ivdraw.setImageBitmap(bitmap);
            bar.setVisibility(View.GONE);
            touch = 0;
        }
    }
}
