/*
 * One Robolectric test starts the app from the package manager's launch intent, so whatever the
 * manifest names as launcher is the screen under test. It then presses pick twice. A cancelled
 * result must leave cropuri null and start nothing. An OK result carrying a content Uri must store
 * that Uri and open the crop screen.
 */
package telratra.crete.toucheraser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import telratra.crete.toucheraser.R;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;

@RunWith(RobolectricTestRunner.class)
public class TELRATRA_REMOVE_OBJECT_MainActivityTest {

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
    @Test
    public void pickingAPhotoOpensTheCropScreenAndCancelStaysPut() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("telratra.crete.toucheraser");
        // Class.forName turns the launch component's class name into the Activity class to build,
        // and the launch intent becomes that activity's starting intent.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().visible().get();
        ShadowActivity shadow = shadowOf(main);
        // cropuri is static and may still hold a value from another test, so it is cleared before
        // the cancel case.
        TELRATRA_REMOVE_OBJECT_Constant.cropuri = null;

        assertTrue(main.findViewById(R.id.pick).performClick());
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // receiveResult passes the result to onActivityResult as the system would once the picker
        // closes.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(TELRATRA_REMOVE_OBJECT_Constant.cropuri);
        assertNull(shadow.getNextStartedActivity());

        assertTrue(main.findViewById(R.id.pick).performClick());
        // The Uri is only stored and compared, never opened, so any well-formed content Uri will
        // do.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(photo));
        assertEquals(photo, TELRATRA_REMOVE_OBJECT_Constant.cropuri);
        assertEquals(TELRATRA_REMOVE_OBJECT_CropActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
