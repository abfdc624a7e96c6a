/*
 * Zooms by scaling the whole view through scaleX and scaleY, always setting both to the same
 * value. enable() creates a ScaleGestureDetector whose listener multiplies the current scale by
 * each pinch step and clamps the result. onTouchEvent feeds every event to that detector once
 * zooming is on and consumes events only while a pinch is in progress, so other touches reach
 * ImageView's own handling.
 */
package com.veldatix.sdk.ygcommonlibs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enable() is called, zooms its picture with two fingers (up to four
 * times); a tap still reaches its click listener.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private boolean zoomEnabled;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns zooming on and starts from the whole picture.
     */
    public void enable() {
        zoomEnabled = true;
        setScaleX(1f);
        setScaleY(1f);
        // The detector is made only once, so a later enable() call only resets the scale.
        if (scaleDetector == null) {
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // At scale 3.5 a step of 1.5 gives 5.25, clamped to 4; at scale 2 a step of
                    // 0.2 gives 0.4, raised to 1.
                    float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                    setScaleX(scale);
                    setScaleY(scale);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
