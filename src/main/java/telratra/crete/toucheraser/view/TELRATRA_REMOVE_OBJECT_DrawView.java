/*
 * Lets the user draw strokes over the displayed image and, while a finger is down, shows a
 * magnified copy of the view's own rendering in one of two preview views on the edit screen. A
 * touch-down copies the current image into the shared albitmap list and starts a new stroke
 * Holder. Moves extend that stroke. Lift or cancel rebuilds the drawing cache and hands it to an
 * EraseTask. All of this runs only while the edit screen's static touch field is zero. The preview
 * used depends on where the touch falls relative to a top-left region whose size onDraw records.
 */
package telratra.crete.toucheraser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import telratra.crete.toucheraser.activity.TELRATRA_REMOVE_OBJECT_Edit;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Constant;
import telratra.crete.toucheraser.util.TELRATRA_REMOVE_OBJECT_Helper;

public class TELRATRA_REMOVE_OBJECT_DrawView extends ImageView {

    /**
     * Opaque blue. A new Holder copies color and width when it is created, so the setters only
     * affect later strokes.
     */
    private int color = Color.parseColor("#0000FF");
    private float width = 4.0f;
    /**
     * One Holder per stroke. init adds one and each touch-down appends another; holders are never
     * removed.
     */
    private List<Holder> holderList = new ArrayList<>();
    int counter = 0;
    Bitmap bitmap;
    Canvas zoomCanvas;
    Bitmap bitmapzoom;
    private BitmapShader shader;
    private PointF zoomPos;
    private Paint paint;
    private Matrix matrix;
    Bitmap zoomBitmap;
    /**
     * Half the view width and a quarter of its height, recorded by onDraw while not zooming; a
     * 1080x1920 view gives 540 and 480. Both stay 0 until that first draw.
     */
    int iwidth, iheight;

    public TELRATRA_REMOVE_OBJECT_DrawView(Context context) {
        super(context);
        init();
    }

    public TELRATRA_REMOVE_OBJECT_DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TELRATRA_REMOVE_OBJECT_DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        /**
         * We add the default first holder with the default values.
         */
        holderList.add(new Holder(color, width));
        zoomPos = new PointF(0, 0);
        matrix = new Matrix();
        paint = new Paint();
    }

    /**
     * True from touch-down until lift or cancel; it selects the magnifier branch in onDraw.
     */
    private boolean zooming = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(TELRATRA_REMOVE_OBJECT_Edit.touch==0){
            for (Holder holder : holderList) {
                canvas.drawPath(holder.path, holder.paint);
            }
            // While not zooming, records the region bounds and hides both previews.
            if (!zooming) {
                iwidth = (getWidth() / 2);
                iheight = (getHeight() / 4);
                System.out.println("III : " + iwidth + " : " + iheight);
                TELRATRA_REMOVE_OBJECT_Edit.ivpr.setVisibility(GONE);
                TELRATRA_REMOVE_OBJECT_Edit.ivp.setVisibility(GONE);
            } else {
                // Renders the view, including strokes, into the drawing cache. That bitmap then
                // becomes a shader scaled 2x around the touch point, so the point stays fixed and
                // its surroundings double: touching (300, 400) shows image point (310, 400) at
                // (320, 400).
                buildDrawingCache();
                bitmapzoom = getDrawingCache();
                if (bitmapzoom != null) {
                    TELRATRA_REMOVE_OBJECT_Helper.showLog("not null");
                } else {
                    TELRATRA_REMOVE_OBJECT_Helper.showLog("null cache");
                }
                TELRATRA_REMOVE_OBJECT_Helper.showLog("Get Drawing Cache");
                shader = new BitmapShader(bitmapzoom, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint = new Paint();
                paint.setShader(shader);
                matrix.reset();
                matrix.postScale(2f, 2f, zoomPos.x, zoomPos.y);
                paint.getShader().setLocalMatrix(matrix);
                // The circle has radius 600 and is centred on the touch point, so it can reach up
                // to 600 px in each direction.
                zoomBitmap = Bitmap.createBitmap(1200, getHeight(), Bitmap.Config.ARGB_8888);
                zoomCanvas = new Canvas(zoomBitmap);
                zoomCanvas.drawCircle(zoomPos.x, zoomPos.y, 600, paint);

                // Writes to whichever preview onTouchEvent made visible for this touch.
                if (TELRATRA_REMOVE_OBJECT_Edit.ivp.getVisibility() == VISIBLE) {
                    TELRATRA_REMOVE_OBJECT_Edit.ivp.setImageBitmap(zoomBitmap);
                    TELRATRA_REMOVE_OBJECT_Edit.ivp.invalidate();
                } else {
                    TELRATRA_REMOVE_OBJECT_Edit.ivpr.setImageBitmap(zoomBitmap);
                    TELRATRA_REMOVE_OBJECT_Edit.ivpr.invalidate();
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(TELRATRA_REMOVE_OBJECT_Edit.touch==0){
            int action = event.getAction();
            // Updated before the switch so the magnifier drawn on the next onDraw follows the
            // finger.
            zoomPos.x = event.getX();
            zoomPos.y = event.getY();

            int bmpX = (int) event.getX();
            int bmpY = (int) event.getY();
            TELRATRA_REMOVE_OBJECT_Helper.showLog("x : " +bmpX +"y: " +bmpY);
            // A touch inside the top-left region uses ivpr; anywhere else uses ivp. With bounds
            // 540 and 480, (100, 100) uses ivpr and (600, 100) uses ivp. While the bounds are 0,
            // every touch uses ivp.
            if(bmpX <iwidth && bmpY < iheight){
                TELRATRA_REMOVE_OBJECT_Edit.ivp.setVisibility(GONE);
                TELRATRA_REMOVE_OBJECT_Edit.ivpr.setVisibility(VISIBLE);
                System.out.println("III : left" +
                        " gone"+bmpX +" : "+bmpY );
            }else{

                TELRATRA_REMOVE_OBJECT_Edit.ivpr.setVisibility(GONE);
                TELRATRA_REMOVE_OBJECT_Edit.ivp.setVisibility(VISIBLE);
                System.out.println("III : right" +
                        " gone"+bmpX +" : "+bmpY );
            }
            switch (action) {
                /**
                 * The finger/stylus has touched the screen now move to that position.
                 */
                case MotionEvent.ACTION_DOWN:
                    // Copies the current image into the shared undo list. The cast requires the
                    // drawable to be a BitmapDrawable.
                    Bitmap bmundo = Bitmap.createBitmap(((BitmapDrawable) getDrawable()).getBitmap());

                    TELRATRA_REMOVE_OBJECT_Constant.albitmap.add(bmundo);
                    zooming = true;
                    // Drops the old cache so the next buildDrawingCache in onDraw captures the new
                    // stroke.
                    destroyDrawingCache();
                    TELRATRA_REMOVE_OBJECT_Helper.showLog("Zooming True_down");

                    // The new stroke takes the current color and width and starts at the touch
                    // point.
                    holderList.add(new Holder(color, width));
                    holderList.get(holderList.size() - 1).path.moveTo(bmpX,bmpY );

                    invalidate();
                    break;
                /**
                 * The finger/stylus is moving, draw a line to that position.
                 */
                case MotionEvent.ACTION_MOVE:
                    zooming = true;
                    destroyDrawingCache();
                    TELRATRA_REMOVE_OBJECT_Helper.showLog("Zooming True");
                    // Always extends the latest holder, which is the stroke begun by the last
                    // touch-down.
                    holderList.get(holderList.size() - 1).path.lineTo(bmpX, bmpY);
                    invalidate();
                    break;
                /**
                 * The finger/stylus has completed the drawing.
                 */
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clears zooming before rebuilding the cache, so the rendering passed to
                    // EraseTask comes from the non-zooming branch: the image with all strokes.
                    zooming = false;
                    destroyDrawingCache();
                    TELRATRA_REMOVE_OBJECT_Helper.showLog("Zooming false");
                    invalidate();
                    buildDrawingCache();
                    bitmapzoom = getDrawingCache();
                    TELRATRA_REMOVE_OBJECT_Edit.EraseTask erasetask = new TELRATRA_REMOVE_OBJECT_Edit.EraseTask(bitmapzoom);
                    erasetask.execute();
                    break;
            }
        }
        // Runs for every event, including when touch is non-zero, and returning true keeps this
        // view receiving the rest of the gesture.
        invalidate();
        return true;
    }

    /**
     * Empties each path but keeps the holders, so the list keeps its size.
     */
    public void resetPaths() {
        for (Holder holder : holderList) {
            holder.path.reset();
        }
        invalidate();
    }

    /**
     * Setter for the brush color.
     *
     * @param color int which holds the value for the desired color.
     */
    public void setBrushColor(int color) {
        this.color = color;
    }

    /**
     * Set the width of the brush.
     *
     * @param width Float which holds the desired value for the brush width.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Also keeps a reference to bm in the bitmap field.
        super.setImageBitmap(bm);
        bitmap = bm;
    }

    /**
     * Class for every newly created path we create a new holder for that path.
     */
    public class Holder {
        Path path = new Path();
        Paint paint = new Paint();

        /**
         * Round-joined, round-capped anti-aliased outline; color and width are fixed when the
         * holder is built.
         */
        Holder(int color, float width) {
            paint.setAntiAlias(true);
            paint.setStrokeWidth(width);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }
}
