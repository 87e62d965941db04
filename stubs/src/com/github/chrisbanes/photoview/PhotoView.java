// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which no registry here
// serves: an ImageView that zooms with a pinch, between 1x and the scale setMaximumScale sets.
// Written for this app; only what its callers use.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private float maximumScale = 3f;
    /** Zoom on top of the fitted image; 1 means not zoomed. */
    private float scale = 1f;
    /** The scale type to go back to when the zoom returns to 1 (null while not zoomed). */
    private ScaleType restingScaleType;
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // Values below 1 are raised to 1 here, while the library throws IllegalArgumentException
        // when the maximum is not above its medium scale.
        this.maximumScale = Math.max(1f, maximumScale);
        if (scale > this.maximumScale) {
            zoomBy(this.maximumScale / scale, getWidth() / 2f, getHeight() / 2f);
        }
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Only the pinch is handled here. The library also pans, flings and zooms on a double tap.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) {
            // Keeps a pager around this view from taking the pinch as a swipe.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new image starts unzoomed. (The superclass constructor may call this before the
        // fields are set, when restingScaleType is still null.)
        resetZoom();
        super.setImageDrawable(drawable);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(maximumScale, scale * factor));
        if (target == scale) {
            return;
        }
        if (target <= 1f) {
            resetZoom();
            return;
        }
        if (restingScaleType == null) {
            restingScaleType = getScaleType();
            zoomMatrix.set(fittedMatrix());
            super.setScaleType(ScaleType.MATRIX);
        }
        float step = target / scale;
        scale = target;
        // The image matrix works inside the padding.
        zoomMatrix.postScale(step, step, focusX - getPaddingLeft(), focusY - getPaddingTop());
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        if (restingScaleType != null) {
            ScaleType type = restingScaleType;
            restingScaleType = null;
            super.setScaleType(type);
        }
        scale = 1f;
    }

    /** The image centred and fitted inside the padded view, as FIT_CENTER shows it. */
    private Matrix fittedMatrix() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || width <= 0 || height <= 0) {
            return matrix;
        }
        matrix.setRectToRect(
                new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);
        return matrix;
    }
}
