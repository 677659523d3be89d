/*
 * Draws a rim circle and, once spin has been called, a quarter arc that moves 6 degrees per frame.
 * Each spinning draw asks for the next one, so the wheel animates without a timer.
 */
package com.jalsatix.tiantianwallpaper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：画一圈底环，转动时在其上画一段旋转的弧
 */
public class ProgressWheel extends View {
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean spinning = false;
	private float angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke width is 4 dp, for example 8 pixels at density 2.
		float width = 4 * getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(width);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(width);
	}

	public void spin() {
		spinning = true;
		invalidate();
	}

	public void setBarColor(int barColor) {
		barPaint.setColor(barColor);
		invalidate();
	}

	public void setRimColor(int rimColor) {
		rimPaint.setColor(rimColor);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by the stroke width keeps the stroke, which is centred on the oval, inside the
		// padding.
		float inset = rimPaint.getStrokeWidth();
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth()
				- getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			// Starting at angle - 90 puts the start of the arc at the top when angle is 0; at 6
			// degrees a frame, a full turn takes 60 frames.
			canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
			angle = (angle + 6) % 360;
			postInvalidate();
		}
	}
}
