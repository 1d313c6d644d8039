package com.lannoria.whocantdraw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An arc of progress degrees; moved from a worker thread, so it redraws with postInvalidate
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private volatile int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, -90, progress, false, paint);
	}

	// One step: the 61 calls of one sweep fill the circle
	public void incrementProgress() {
		setProgress(Math.min(progress + 6, 360));
	}

	public void resetCount() {
		setProgress(0);
	}

	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}
}
