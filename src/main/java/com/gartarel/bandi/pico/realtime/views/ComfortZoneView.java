/*
 * Draws a four-corner comfort zone as a translucent polygon on a chart whose x axis spans 15 to 30
 * and whose y axis spans 0 to 100, and tells whether a reading falls inside it. Each constructor
 * puts the season's corners into the shared static POINT fields through setPoints, and onMeasure
 * records the pixel size. onDraw then scales the corners to pixels, paints them and rebuilds the
 * hit-test region. containComfortZone maps a reading with the same scaling and queries that
 * region, so it needs a draw to have happened first.
 */
package com.gartarel.bandi.pico.realtime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.gartarel.bandi.pico.utils.MyLog;

import java.util.Calendar;

public class ComfortZoneView extends View {

    private static final String TAG = ComfortZoneView.class.getSimpleName();

    /**
     * Chart bounds in data units; every pixel conversion divides by MAX_X-MIN_X (15) and
     * MAX_Y-MIN_Y (100).
     */
    private static final float MIN_X = 15f;
    private static final float MAX_X = 30f;
    private static final float MIN_Y = 0f;
    private static final float MAX_Y = 100f;

    /**
     * Corners as {x, y} pairs in chart units, listed in the order the outline visits them; the S
     * set below uses the same layout.
     */
    public static final float[] POINT_W_0 = new float[] {19.5F,86.5F};
    public static final float[] POINT_W_1 = new float[] {23.5F,58.3F};
    public static final float[] POINT_W_2 = new float[] {24.5F,23F};
    public static final float[] POINT_W_3 = new float[] {20.5F,29.3F};

    public static final float[] POINT_S_0 = new float[] {22.5F,79.5F};
    public static final float[] POINT_S_1 = new float[] {26F,57.3F};
    public static final float[] POINT_S_2 = new float[] {27F,19.8F};
    public static final float[] POINT_S_3 = new float[] {23.5F,24.4F};

    /**
     * These are shared by all instances and set only by setPoints, which every constructor calls.
     * onDraw needs them set.
     */
    public static float[] POINT_0;
    public static float[] POINT_1;
    public static float[] POINT_2;
    public static float[] POINT_3;

    /**
     * Pixel size from the last onMeasure, and the hit-test area from the last onDraw; they start
     * at 0 and null.
     */
    int mWidth;
    int mHeight;
    Region region;

    public ComfortZoneView(Context context) {
        super(context);

        setPoints();
    }

    /**
     * The S corners are used from May 16 00:00 (inclusive) until November 16 00:00 (exclusive) of
     * the current year, and the W corners otherwise.
     */
    public void setPoints(){
        // Both boundary calendars start from now, and only month, day, hour, minute and
        // millisecond are overwritten, so the year stays the current one.
        Calendar curCal = Calendar.getInstance();
        Calendar sCal = Calendar.getInstance();
        sCal.set(Calendar.MONTH, Calendar.MAY);
        sCal.set(Calendar.DAY_OF_MONTH, 16);
        sCal.set(Calendar.HOUR_OF_DAY, 0);
        sCal.set(Calendar.MINUTE, 0);
        sCal.set(Calendar.MILLISECOND, 0);

        Calendar eCal = Calendar.getInstance();
        eCal.set(Calendar.MONTH, Calendar.NOVEMBER);
        eCal.set(Calendar.DAY_OF_MONTH, 16);
        eCal.set(Calendar.HOUR_OF_DAY, 0);
        eCal.set(Calendar.MINUTE, 0);
        eCal.set(Calendar.MILLISECOND, 0);

        // Example: on June 1 now is at or after May 16 and before November 16, so the S set is
        // chosen; on December 1 the first test fails and the W set is used.
        if(curCal.getTimeInMillis() < eCal.getTimeInMillis() && curCal.getTimeInMillis() >= sCal.getTimeInMillis()){
            POINT_0 = POINT_S_0;
            POINT_1 = POINT_S_1;
            POINT_2 = POINT_S_2;
            POINT_3 = POINT_S_3;
        }else{
            POINT_0 = POINT_W_0;
            POINT_1 = POINT_W_1;
            POINT_2 = POINT_W_2;
            POINT_3 = POINT_W_3;
        }
    }

    public ComfortZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setPoints();
    }

    public ComfortZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setPoints();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MyLog.log(TAG, "onDraw");
        // x maps linearly from 15..30 to 0..mWidth, and y is flipped so 100 lands at the top: in a
        // 300x200 view, POINT_W_0 (19.5, 86.5) goes to (4.5*300/15, 13.5*200/100) = (90, 27).
        Path path = new Path();
        //마지막 포인트에서 첫번째 포인트까지 이어준다.

        path.moveTo((POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X), (MAX_Y-POINT_0[1])*mHeight/(MAX_Y-MIN_Y));
        MyLog.log(TAG, "(POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X) : "+((POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X))+" (POINT_0[1]-MAX_Y)*mHeight/(MAX_Y-MIN_Y) "+((POINT_0[1]-MIN_Y)*mHeight/(MAX_Y-MIN_Y)));
        path.lineTo((POINT_1[0]-MIN_X)*mWidth/(MAX_X-MIN_X), (MAX_Y-POINT_1[1])*mHeight/(MAX_Y-MIN_Y));
        MyLog.log(TAG, "(POINT_1[0]-MIN_X)*mWidth/(MAX_X-MIN_X) : "+((POINT_1[0]-MIN_X)*mWidth/(MAX_X-MIN_X))+" (POINT_1[1]-MAX_Y)*mHeight/(MAX_Y-MIN_Y) "+((POINT_1[1]-MIN_Y)*mHeight/(MAX_Y-MIN_Y)));
        path.lineTo((POINT_2[0]-MIN_X)*mWidth/(MAX_X-MIN_X), (MAX_Y-POINT_2[1])*mHeight/(MAX_Y-MIN_Y));
        MyLog.log(TAG, "(POINT_2[0]-MIN_X)*mWidth/(MAX_X-MIN_X) : "+((POINT_2[0]-MIN_X)*mWidth/(MAX_X-MIN_X))+" (POINT_2[1]-MAX_Y)*mHeight/(MAX_Y-MIN_Y) "+((POINT_2[1]-MIN_Y)*mHeight/(MAX_Y-MIN_Y)));
        path.lineTo((POINT_3[0]-MIN_X)*mWidth/(MAX_X-MIN_X), (MAX_Y-POINT_3[1])*mHeight/(MAX_Y-MIN_Y));
        MyLog.log(TAG, "(POINT_3[0]-MIN_X)*mWidth/(MAX_X-MIN_X) : "+((POINT_3[0]-MIN_X)*mWidth/(MAX_X-MIN_X))+" (POINT_3[1]-MAX_Y)*mHeight/(MAX_Y-MIN_Y) "+((POINT_3[1]-MIN_Y)*mHeight/(MAX_Y-MIN_Y)));
        path.lineTo((POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X), (MAX_Y-POINT_0[1])*mHeight/(MAX_Y-MIN_Y));
        MyLog.log(TAG, "(POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X) : "+((POINT_0[0]-MIN_X)*mWidth/(MAX_X-MIN_X))+" (POINT_0[1]-MAX_Y)*mHeight/(MAX_Y-MIN_Y) "+((POINT_0[1]-MIN_Y)*mHeight/(MAX_Y-MIN_Y)));
        path.close();

        Paint paint = new Paint();
        // An alpha of 25 out of 255 keeps the fill mostly transparent; the outline below uses the
        // same colour fully opaque, drawn afterwards so it sits on top.
        paint.setColor(Color.argb(25, 0,252, 255));

        canvas.drawPath(path, paint);

        Paint paintStroke = new Paint();
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(1);
        paintStroke.setColor(Color.rgb(0, 252, 255));

        canvas.drawPath(path, paintStroke);

        // The clip for setPath is the path's bounds truncated to ints, so the hit-test area is the
        // polygon within that integer rectangle, rebuilt on every draw.
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
    }

    /**
     * Uses the same formula as onDraw, truncates both pixel values to ints and asks the region
     * from the last draw, so the answer follows the size of that draw.
     */
    public boolean containComfortZone(float x, float y){
        float pointX = (x-MIN_X)*mWidth/(MAX_X-MIN_X);
        float pointY = (MAX_Y-y)*mHeight/(MAX_Y-MIN_Y);

        MyLog.log(TAG, "containComfortZonex:"+x+",y:"+y+" \npointX: "+pointX+" pointY:"+pointY);

        if(region.contains((int)pointX,(int)pointY)){
            MyLog.log(TAG, "containComfortZone true");
            return true;
        }
        MyLog.log(TAG, "containComfortZone false");
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are stored as they are, not the measured dimensions; super.onMeasure
        // still decides the view's own measured size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        MyLog.log(TAG, "onMeasure parentWidth: "+widthSize+" ,parentHeight: "+heightSize);

        //super의 onMeasure는 타당치 않은 값에 대한 조치를 취합니다
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = widthSize;
        mHeight = heightSize;
    }
}
