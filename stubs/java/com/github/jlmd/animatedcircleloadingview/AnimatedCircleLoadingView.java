// Stand-in for the AnimatedCircleLoadingView library (com.github.jlmd), compiled into the app:
// a plain View drawing the percent it is given as an arc with "N%" in the middle, and a red
// circle with a cross on failure. Nothing is fetched from any service.
package com.github.jlmd.animatedcircleloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCircleLoadingView extends View {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mPercent;
    private boolean mFailed;

    public AnimatedCircleLoadingView(Context context) {
        this(context, null);
    }

    public AnimatedCircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(4 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * density);
    }

    public void startDeterminate() {
        mFailed = false;
        setPercent(0);
    }

    public void setPercent(int percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void stopFailure() {
        mFailed = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mArcPaint.getStrokeWidth();
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int color = mFailed ? Color.RED : Color.rgb(0x00, 0x96, 0x88);
        mArcPaint.setColor(color);
        if (mFailed) {
            canvas.drawCircle(cx, cy, radius, mArcPaint);
            float arm = radius / 2.5f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, mArcPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, mArcPaint);
        } else {
            canvas.drawArc(mOval, -90, mPercent * 3.6f, false, mArcPaint);
            mTextPaint.setColor(color);
            canvas.drawText(mPercent + "%", cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }
    }
}
