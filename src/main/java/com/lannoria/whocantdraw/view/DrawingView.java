/*
 * Finger drawing onto an off-screen white bitmap sized to the view. Each stroke is built in
 * drawPath as the finger moves and drawn live over the bitmap in onDraw. On finger up, or when
 * finalStroke is called from outside, the path is painted into the bitmap and cleared.
 * onOffCanvas(true) makes touches fall through, so nothing more is drawn.
 */
package com.lannoria.whocantdraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing on a white bitmap
 */
public class DrawingView extends View {

	private final Path drawPath = new Path();
	private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Canvas drawCanvas;
	private Bitmap canvasBitmap;
	// True once drawing has stopped
	private boolean canvasOff = false;

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPaint.setColor(Color.BLACK);
		// 12 dp in pixels, e.g. 24 px at density 2.
		drawPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Each size change makes a new white bitmap, so anything drawn before it is lost.
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
		drawCanvas.drawColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBitmap != null) {
			canvas.drawBitmap(canvasBitmap, 0, 0, null);
		}
		// The unfinished stroke is drawn on top, so it shows before it is committed.
		canvas.drawPath(drawPath, drawPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canvasOff) {
			// Returning false leaves the touch to other views.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			drawPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			drawPath.lineTo(x, y);
			finalStroke();
			break;
		default:
			// Other actions, such as CANCEL, leave the path as it is and do not redraw.
			return false;
		}
		invalidate();
		return true;
	}

	// The tag of a palette button, e.g. "#FF0000"
	public void setPaintBrushColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		drawPaint.setColor(Color.parseColor(color));
	}

	// Commits the stroke still under the finger to the bitmap
	public void finalStroke() {
		// Before the first size change drawCanvas is null, and the stroke is simply dropped by the
		// reset.
		if (drawCanvas != null) {
			drawCanvas.drawPath(drawPath, drawPaint);
		}
		drawPath.reset();
		invalidate();
	}

	// True stops drawing
	public void onOffCanvas(boolean off) {
		canvasOff = off;
	}

	public boolean getCanvasStatus() {
		return canvasOff;
	}
}
