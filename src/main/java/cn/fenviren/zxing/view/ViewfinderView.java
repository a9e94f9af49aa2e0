/*
 * Draws a square outline centred in the view, two thirds of its shorter side, with a stroke 4 dp
 * wide; drawViewfinder only asks for a redraw.
 */
package cn.fenviren.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame over the camera preview that shows where to hold the code.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setColor(0xFF00C853);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 1080 by 1920 view, size is 1080*2/3 = 720, left is (1080-720)/2 = 180 and top is
		// (1920-720)/2 = 600; integer division may drop a pixel.
		int size = Math.min(getWidth(), getHeight()) * 2 / 3;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		canvas.drawRect(left, top, left + size, top + size, paint);
	}
}
