/*
 * A View that draws three horizontal lines across its full width, evenly spaced from top to
 * bottom; setColor and setStrokeWidth change the paint and redraw.
 */
package com.garrero.amandinepatisseriecafe.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The menu button: three bars across the view, at its top, middle and bottom. */
public class MenuIcon extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MenuIcon(Context context) {
		this(context, null);
	}

	public MenuIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		// The default stroke is 2 dp, converted to pixels with the screen density.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outer lines sit half a stroke inside the edges so they are not clipped. For a 20 px
		// high view with a 2 px stroke, top is 1 and step is 9, giving lines at 1, 10 and 19.
		float top = paint.getStrokeWidth() / 2;
		float step = (getHeight() - paint.getStrokeWidth()) / 2;
		for (int i = 0; i < 3; i++) {
			canvas.drawLine(0, top + i * step, getWidth(), top + i * step, paint);
		}
	}
}
