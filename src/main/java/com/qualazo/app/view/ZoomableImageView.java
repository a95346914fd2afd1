/*
 * ImageView that zooms with a pinch between 1x and 4x, pans with one finger while zoomed in,
 * resets on a double tap and turns a confirmed single tap into a click. Touch events go to the
 * scale detector first and reach the gesture detector only when no pinch is in progress. Zooming
 * and panning both edit a copy of the current image matrix, and the shared scale field limits the
 * zoom and allows panning only above 1x.
 */
package com.qualazo.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView，双击还原，单击为点击事件
 */
public class ZoomableImageView extends ImageView {
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private float scale = 1f;

	public ZoomableImageView(Context context) {
		this(context, null);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new total zoom, then turns it back into a step. For example, at scale
				// 3.5 with a detector factor of 1.5, the product 5.25 is clamped to 4, so the step
				// is 4 / 3.5 ≈ 1.14.
				float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				scale *= factor;
				Matrix m = matrix();
				m.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(m);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scale = 1f;
				// FIT_CENTER drops the hand-built matrix, and the reset scale of 1 turns panning
				// off again.
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At 1x a drag is consumed but leaves the image where it is.
				if (scale > 1f) {
					Matrix m = matrix();
					m.postTranslate(-dx, -dy);
					setImageMatrix(m);
				}
				return true;
			}
		});
	}

	/** 当前显示用的矩阵，第一次缩放时从居中显示切换为矩阵显示 */
	private Matrix matrix() {
		Matrix m = new Matrix(getImageMatrix());
		// The copy is taken before the switch to MATRIX, so the first zoom or pan starts from the
		// fitted placement and not from an identity matrix.
		setScaleType(ScaleType.MATRIX);
		return m;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Single-finger gestures are not fed while a pinch runs, so a pinch does not also pan or
		// count as a tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}
}
