/*
 * A View holding one parsed SVG document, which onDraw renders stretched into the view's current
 * bounds; setSvg replaces the document and requests a redraw.
 */
package com.garrero.amandinepatisseriecafe.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/** Draws an SVG document scaled into the view. */
public class SvgView extends View {

	private SVG svg;

	public SvgView(Context context) {
		super(context);
	}

	public SvgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the SVG markup scaled to the view; null or markup that does not parse leaves it empty. */
	public void setSvg(String markup) {
		svg = null;
		if (markup != null) {
			try {
				svg = SVG.getFromString(markup);
				// A document with a width but no viewBox gets one from its own size, giving
				// renderToCanvas a box to scale into the view.
				if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0) {
					svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
				}
				// Sizing the document at 100% makes it take the size of the rectangle it is
				// rendered into.
				svg.setDocumentWidth("100%");
				svg.setDocumentHeight("100%");
			} catch (SVGParseException e) {
				svg = null;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (svg != null) {
			// The rectangle is rebuilt from the current size on every draw, so size changes need
			// no extra step.
			svg.renderToCanvas(canvas, new RectF(0, 0, getWidth(), getHeight()));
		}
	}
}
