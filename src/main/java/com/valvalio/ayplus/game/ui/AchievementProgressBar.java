/*
 * Draws a horizontal progress bar: the whole view is filled grey, then an orange rectangle covers
 * the right-hand fraction progress/max, so the orange grows leftward from the right edge.
 * setProgress stores the value and requests a redraw, and each draw logs the current width and
 * height.
 */
package com.valvalio.ayplus.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.ayplus.AYPLUSLog;

final class AchievementProgressBar extends View {
    /**
     * Used as the log tag for the size messages written on each draw.
     */
    private static final String tag = AchievementProgressBar.class.getName();
    private Paint paint;
    /**
     * Fixed at 100 with no setter, so progress acts as a percentage.
     */
    private int max;
    private int progress;
    
    public AchievementProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        paint    = null;
        max      = 100;
        progress = 0;
        paint    = new Paint();
    }
    
    public final void setProgress(final int p) {
        progress = p;
        postInvalidate();
    }
    
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int w = this.getWidth();
        final int h = this.getHeight();
        
        AYPLUSLog.logInfo(tag, "width =" + w);
        AYPLUSLog.logInfo(tag, "height =" + h);
        
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(180, 180, 180));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, w, h, paint);
        
        // startX moves left as progress rises: w=200 and progress 30 give (1-0.3)*200 = 140, so
        // orange covers x 140..200; progress 0 gives startX = w and an empty orange rectangle.
        final float startX = (1-((float)progress/max)) * w; 
        
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(255, 102, 0));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(startX, 0, w, h, paint);
    }
    
    /**
     * Both size overrides only delegate to View unchanged.
     */
    @Override
    public final void setMinimumHeight(final int height) {
        super.setMinimumHeight(height);
    }
    
    @Override
    public final void setMinimumWidth(final int minWidth) {
        super.setMinimumWidth(minWidth);
    }
}
