/*
 * Holds static state shared across the app: selected and cropped image URIs, the saved file, two
 * bitmap lists and two single bitmaps.
 */
package telratra.crete.toucheraser.util;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class TELRATRA_REMOVE_OBJECT_Constant {
    public static Uri selecteduri;
    public static Uri cropuri;
    public static File saved_file;

    /**
     * The draw view appends a copy of its current image here on every touch-down.
     */
    public static ArrayList<Bitmap> albitmap = new ArrayList<>();
    public static ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public static Bitmap clicked,edited;
    public static int from;
}
