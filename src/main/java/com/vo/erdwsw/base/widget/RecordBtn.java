package com.vo.erdwsw.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round record button. Each tap is handed to {@link OnRecordListener#takePic()}, which
 * starts a take when none is running and stops the running one. While a take runs the owner
 * feeds the elapsed time through {@link #setSecond(long)}; the button draws it as an arc around
 * the circle and, once it reaches {@link SwitchConfig#VIDEO_RECORD_DURATION} ms, calls
 * {@link OnRecordListener#stopRecord()} once, so a take ends by itself at the maximum length.
 * Setting the time back to 0 readies the button for the next take.
 */
public class RecordBtn extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private OnRecordListener mOnRecordListener;
    /**
     * Elapsed time of the running take in milliseconds.
     */
    private long mSecond = 0;
    private boolean mStopSent = false;

    public RecordBtn(Context context) {
        this(context, null);
    }

    public RecordBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * density);
        mRingPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFFFF3B5C);
        // Clickable lets taps reach performClick even when no click listener is set.
        setClickable(true);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    /**
     * Taps reach here only while the view is clickable; the listener decides whether the tap
     * starts or stops a take.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (mOnRecordListener != null) {
            mOnRecordListener.takePic();
        }
        return true;
    }

    public long getSecond() {
        return mSecond;
    }

    /**
     * Sets the elapsed time of the take in milliseconds and redraws the arc. Reaching the
     * maximum duration asks the listener to stop, once per take.
     */
    public void setSecond(long second) {
        mSecond = second;
        // Any time at or below 0 starts a new take and re-arms the one stop call.
        if (second <= 0) {
            mStopSent = false;
        }
        invalidate();
        // Times past the maximum keep arriving until the owner stops. The flag keeps stopRecord
        // from being sent again.
        if (second >= SwitchConfig.VIDEO_RECORD_DURATION && !mStopSent) {
            mStopSent = true;
            if (mOnRecordListener != null) {
                mOnRecordListener.stopRecord();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by one stroke so the ring's outer half is not clipped. For example,
        // a 100 px view at density 2 has radius 50 - 8 = 42.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // The fill sits 1.5 strokes inside the ring, e.g. 42 - 12 = 30 px. That leaves a gap
        // inside the ring's inner edge at 38 px.
        canvas.drawCircle(cx, cy, radius - stroke * 1.5f, mCirclePaint);
        // A duration of 0 or less draws no arc.
        if (mSecond > 0 && SwitchConfig.VIDEO_RECORD_DURATION > 0) {
            // The fraction is capped at 1 so overtime draws a full circle. For example, 7500 of
            // 15000 ms sweeps 180 degrees, starting from the top (-90 degrees).
            float fraction = Math.min(1f, mSecond / (float) SwitchConfig.VIDEO_RECORD_DURATION);
            mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(mArcRect, -90f, 360f * fraction, false, mProgressPaint);
        }
    }

    public interface OnRecordListener {
        /**
         * A tap on the button.
         */
        default void takePic() {
        }

        /**
         * Not called by the button: taps go to takePic.
         */
        void startRecord();

        /**
         * The take reached the maximum duration.
         */
        void stopRecord();
    }
}
