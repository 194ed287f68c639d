/*
 * Opens the system picker for any image type, and only when a picked Uri comes back does it store
 * that Uri in the shared cropuri field and start the crop screen. pick(View) has the signature of
 * an XML onClick handler.
 */
package telratra.crete.toucheraser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher screen: picks a photo, hands its Uri to the crop screen through cropuri.
 */
public class TELRATRA_REMOVE_OBJECT_MainActivity extends Activity {
    /**
     * Request code that tags the picker's result so onActivityResult can tell it apart from other
     * results.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_remove_object_activity_main);
    }

    public void pick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves cropuri as it was and opens nothing, so this
        // screen never starts the crop screen without a new Uri.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            TELRATRA_REMOVE_OBJECT_Constant.cropuri = data.getData();
            startActivity(new Intent(this, TELRATRA_REMOVE_OBJECT_CropActivity.class));
        }
    }
}
