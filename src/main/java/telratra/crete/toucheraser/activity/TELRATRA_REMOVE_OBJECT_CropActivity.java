/*
 * Lets the user crop, flip and rotate the picture whose URI sits in the shared Constant.cropuri,
 * then passes the result to the edit screen. onCreate starts an asynchronous load into the crop
 * view, and the flip and rotate handlers change that view in place. done reads the view's cropped
 * bitmap into the shared Constant.clicked, starts the edit activity and finishes this one.
 */
package telratra.crete.toucheraser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TELRATRA_REMOVE_OBJECT_CropActivity extends Activity {
    CropImageView civ;
    Context context;
    TextView header;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telratra_remove_object_activity_crop);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;
        civ = (CropImageView) findViewById(R.id.civ);
        header = (TextView) findViewById(R.id.my_header_text);
        header.setText("Crop");

        civ.setImageUriAsync(TELRATRA_REMOVE_OBJECT_Constant.cropuri);
    }

    public void done(View v) {
        // The edit screen takes Constant.clicked as its source image, so it must be set before
        // startActivity.
        TELRATRA_REMOVE_OBJECT_Constant.clicked = civ.getCroppedImage();
        startActivity(new Intent(getApplicationContext(), TELRATRA_REMOVE_OBJECT_Edit.class));
        finish();
    }

    public void flipVertical(View v) {
        civ.flipImageVertically();
    }

    public void flipHorizontal(View v) {
        civ.flipImageHorizontally();
    }

    public void rotateRight(View v) {
        // Positive degrees turn the image clockwise and negative degrees turn it
        // counter-clockwise, in quarter turns here.
        civ.rotateImage(90);
    }

    public void rotateLeft(View v) {
        civ.rotateImage(-90);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
