/*
 * Draws a circular progress ring: a grey full circle as the track, then an orange arc that starts
 * at the top and sweeps clockwise in proportion to progress over max. setProgress stores the value
 * and calls postInvalidate, so a redraw with the new arc follows; postInvalidate can be called off
 * the UI thread.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

final class AchievementPieChartView extends View {
    /**
     * There is no setter for max, so it stays 100 and progress is read as a percentage.
     */
    private int max;
    private int progress;
    private int strokeWidth;
    private RectF bounds;
    private Paint paint;
    
    public AchievementPieChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        max = 100;
        progress = 0;
        strokeWidth = 5;
        bounds = null;
        paint = null;
        paint = new Paint();
        bounds = new RectF();
    }
    
    public final void setProgress(final int p) {
        progress = p;
        postInvalidate();
    }
    
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        int dw   = this.getWidth();
        int dh   = this.getHeight();
        
        //使圆为正圆
        if(dw != dh){
            int d = Math.min(dw, dh);
            dh = d;
            dw = d;
        }
        
        paint.setAntiAlias(true);
        
        // The fixed insets take 30 off both width and height (22+8 and 17+13), so the oval stays a
        // circle; e.g. d=150 gives x 22..142 and y 17..137.
        bounds.left   = 22;
        bounds.top    = 17;
        bounds.right  = dw - 8;
        bounds.bottom = dh - 13;
        
        paint.setColor(Color.rgb(180, 180, 180));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        
        // Start angle -90 is the top of the circle; a 360 degree sweep draws the whole grey track.
        canvas.drawArc(bounds, -90, 360, false, paint);
        
        paint.setColor(Color.rgb(255, 102, 0));
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        
        if (progress > 0) {
            // e.g. progress 25 gives 360*(25/100) = 90 degrees, a quarter arc from the top to the
            // right; at 0 or below no orange arc is drawn.
            final float sweepValue = (360*((float)progress/max)); 
            canvas.drawArc(bounds, -90, sweepValue, false, paint);
        }
    }
}
