/*
 * Reads two shared fields, edited for the picture shown and saved_file for the file sent; neither
 * is set here, so both must hold values before this screen starts.
 */
package telratra.crete.toucheraser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the saved picture and sends its file to other apps.
 */
public class TELRATRA_REMOVE_OBJECT_Share extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_remove_object_activity_share);
        ((ImageView) findViewById(R.id.ivshare)).setImageBitmap(TELRATRA_REMOVE_OBJECT_Constant.edited);
    }

    public void share(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type says JPEG to match the .jpg file the editor writes.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(TELRATRA_REMOVE_OBJECT_Constant.saved_file));
        // createChooser makes the system show the list of apps each time instead of reusing a
        // default one.
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    public void back(View v) {
        // finish closes just this screen and returns to whichever screen started it.
        finish();
    }
}
