/*
 * Converts fractions of the screen size, read through DisplayUtil at each call, into pixel sizes,
 * margins, paddings, text sizes and letter spacing. It writes them to views found by id under root
 * or passed in directly. Heights, vertical margins and text sizes scale with screen height;
 * widths, side margins and paddings scale with screen width, except the methods whose names say
 * otherwise. It also keeps a queue of callbacks that onReady holds until ready() is first called,
 * after which they run at once. Id lookups need a root, and BaseModal builds this module with a
 * null one.
 */
package com.garrero.amandinepatisseriecafe.view.module;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.util.DisplayUtil;
import com.garrero.amandinepatisseriecafe.util.SimpleCallback;
import com.garrero.amandinepatisseriecafe.view.extension.TextSizeable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sizes views as fractions of the screen: heights, vertical margins and text sizes of its height,
 * widths and side paddings of its width. Ids are looked up under the root.
 */
public class LayoutModule {

	private View root;
	/**
	 * False until ready() is first called; never reset.
	 */
	private boolean ready;
	/**
	 * Callbacks waiting for ready(), in the order onReady received them.
	 */
	private final List<SimpleCallback> pending = new ArrayList<SimpleCallback>();

	public LayoutModule(View root) {
		this.root = root;
	}

	public void setRoot(View root) {
		this.root = root;
	}

	/** Marks the layout as measured and runs the queued onReady callbacks in order. */
	public void ready() {
		// Set before the queue runs, so a callback that calls onReady runs its own callback at
		// once instead of queuing it behind the loop.
		ready = true;
		// Iterates a copy and clears pending first, so a callback that re-enters ready() finds an
		// empty queue and no callback runs twice.
		List<SimpleCallback> queued = new ArrayList<SimpleCallback>(pending);
		pending.clear();
		for (SimpleCallback callback : queued) {
			callback.call();
		}
	}

	/** Runs the callback once the layout is ready; at once when it already is. */
	public void onReady(SimpleCallback callback) {
		if (ready) {
			callback.call();
		} else {
			pending.add(callback);
		}
	}

	public float calcHeightPixels(float ratio) {
		// Unrounded, so text sizes keep fractions: .04 on a 1280 px tall screen gives 51.2.
		return ratio * DisplayUtil.getScreenSize().y;
	}

	public int calcWidthPixels(float ratio) {
		// Rounded to whole pixels: .9 of 720 gives 648.
		return Math.round(ratio * DisplayUtil.getScreenSize().x);
	}

	private int heightPx(float ratio) {
		return Math.round(calcHeightPixels(ratio));
	}

	private View find(int id) {
		return root.findViewById(id);
	}

	private static MarginLayoutParams margins(View view) {
		// The view's layout params must be margin params, or the cast throws.
		return (MarginLayoutParams) view.getLayoutParams();
	}

	private static void setHeight(View view, int px) {
		// Mutates the existing params and asks for a new layout; no params are created, so a view
		// without layout params fails here.
		view.getLayoutParams().height = px;
		view.requestLayout();
	}

	private static void setWidth(View view, int px) {
		view.getLayoutParams().width = px;
		view.requestLayout();
	}

	public void layoutHeight(int id, float ratio) {
		layoutHeight(find(id), ratio);
	}

	public void layoutHeight(View view, float ratio) {
		setHeight(view, heightPx(ratio));
	}

	public void layoutWidth(int id, float ratio) {
		layoutWidth(find(id), ratio);
	}

	public void layoutWidth(View view, float ratio) {
		setWidth(view, calcWidthPixels(ratio));
	}

	/** Width as a fraction of the screen height. */
	public void layoutWidthFromHeightRatio(View view, float ratio) {
		// e.g. .1 on a 1280 px tall screen makes the view 128 px wide.
		setWidth(view, heightPx(ratio));
	}

	public void layoutHeightFromWidthAspectRatio(int id, float aspect, float widthRatio) {
		layoutHeightFromWidthAspectRatio(find(id), aspect, widthRatio);
	}

	/** Height = aspect x widthRatio x screen width. */
	public void layoutHeightFromWidthAspectRatio(View view, float aspect, float widthRatio) {
		// e.g. aspect .5, widthRatio .9 and a 720 px wide screen give round(.5 x .9 x 720) = 324
		// px.
		setHeight(view, Math.round(aspect * widthRatio * DisplayUtil.getScreenSize().x));
	}

	public void layoutMarginTop(int id, float ratio) {
		layoutMarginTop(find(id), ratio);
	}

	public void layoutMarginTop(View view, float ratio) {
		margins(view).topMargin = heightPx(ratio);
		view.requestLayout();
	}

	public void layoutMarginBottom(int id, float ratio) {
		layoutMarginBottom(find(id), ratio);
	}

	public void layoutMarginBottom(View view, float ratio) {
		margins(view).bottomMargin = heightPx(ratio);
		view.requestLayout();
	}

	/** Top and bottom margins. */
	public void layoutMarginHeight(int id, float ratio) {
		View view = find(id);
		margins(view).topMargin = heightPx(ratio);
		// Both margins get the same rounded value.
		margins(view).bottomMargin = heightPx(ratio);
		view.requestLayout();
	}

	public void layoutMarginBottomFromWidthRatio(int id, float ratio) {
		View view = find(id);
		// Unlike layoutMarginBottom, the bottom margin here scales with screen width.
		margins(view).bottomMargin = calcWidthPixels(ratio);
		view.requestLayout();
	}

	public void layoutMarginLeft(int id, float ratio) {
		View view = find(id);
		margins(view).leftMargin = calcWidthPixels(ratio);
		view.requestLayout();
	}

	public void layoutMarginRight(int id, float ratio) {
		layoutMarginRight(find(id), ratio);
	}

	public void layoutMarginRight(View view, float ratio) {
		margins(view).rightMargin = calcWidthPixels(ratio);
		view.requestLayout();
	}

	/** Left and right paddings. */
	public void layoutPaddingWidth(int id, float ratio) {
		layoutPaddingWidth(find(id), ratio);
	}

	public void layoutPaddingWidth(View view, float ratio) {
		int px = calcWidthPixels(ratio);
		// Top and bottom padding keep their current values.
		view.setPadding(px, view.getPaddingTop(), px, view.getPaddingBottom());
	}

	public void layoutPaddingLeft(int id, float ratio) {
		layoutPaddingLeft(find(id), ratio);
	}

	public void layoutPaddingLeft(View view, float ratio) {
		view.setPadding(calcWidthPixels(ratio), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}

	public void layoutPaddingRight(int id, float ratio) {
		View view = find(id);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), calcWidthPixels(ratio), view.getPaddingBottom());
	}

	/** Text size as a fraction of the screen height. */
	public void layoutTextSize(int id, float ratio) {
		((TextView) find(id)).setTextSize(TypedValue.COMPLEX_UNIT_PX, calcHeightPixels(ratio));
	}

	public void layoutTextSize(TextSizeable view, float ratio) {
		// The same conversion for custom views that expose setTextSize through TextSizeable.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, calcHeightPixels(ratio));
	}

	/** Letter spacing of a fraction of the screen width, relative to the current text size. */
	public void layoutTracking(int id, float ratio) {
		TextView text = (TextView) find(id);
		// setLetterSpacing takes ems, so the pixel target is divided by the current text size:
		// .002 of a 720 px width is 1.44 px, which at 36 px text is .04 em. Set the text size
		// before calling.
		text.setLetterSpacing(ratio * DisplayUtil.getScreenSize().x / text.getTextSize());
	}
}
