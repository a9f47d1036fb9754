/*
 * A pinch scales a private matrix by the change in a running zoom that is kept between 1 and
 * MAX_ZOOM. The first scale switches the view to MATRIX mode, starting from its current image
 * matrix, and zooming back to 1 restores the earlier scale type. While zoomed, one finger pans the
 * matrix and the parent is asked not to intercept. applyMatrix then keeps the mapped image centred
 * or against the view's edges.
 */
package com.telsaren.gallery.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * An image view that zooms with a pinch and pans while zoomed; a single tap still reaches the click listener.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;
    /**
     * The running zoom relative to the base layout; any value above 1 turns on panning and the
     * intercept block.
     */
    private float zoom = 1f;
    /**
     * Non-null only while zoomed, and holds the scale type to restore.
     */
    private ScaleType baseScaleType;
    private float downX, downY, lastX, lastY;
    private boolean moved, multiTouch;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // At zoom 3, a detector factor of 2 gives min(4, 6) = 4, so the matrix is scaled
                // by 4 / 3.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                if (baseScaleType == null) {
                    baseScaleType = getScaleType();
                    // Starts from the matrix the old scale type produced, so the picture does not
                    // jump when zooming begins.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (zoom <= 1f) {
                    resetZoom();
                }
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private void resetZoom() {
        zoom = 1f;
        if (baseScaleType != null) {
            setScaleType(baseScaleType);
            baseScaleType = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                multiTouch = false;
                if (zoom > 1f) {
                    // At zoom 1 the parent, such as a pager, may still take the drag as a swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Tracks the finger that stays (index 1 if index 0 lifted), so the next move pans
                // without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(remaining);
                y = event.getY(remaining);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs no move beyond touch slop and no second finger since the down.
                if (!moved && !multiTouch) {
                    performClick();
                }
                break;
        }
        lastX = x;
        lastY = y;
        // Consumes every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(fit(bounds.left, bounds.right, getWidth()), fit(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float fit(float start, float end, float size) {
        // A narrower image is centred: 10 to 210 in a 300-wide view gives 100 / 2 - 10 = 40. A
        // wider one is pulled to an edge: an end of 250 in a 300-wide view gives +50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
