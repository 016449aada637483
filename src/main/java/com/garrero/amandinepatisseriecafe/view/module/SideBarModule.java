/*
 * Builds a sliding sidebar over a screen. The constructor inflates a panel into the parent of
 * base, parks the options list one panel width off the left edge, makes the shade transparent and
 * hides everything. openSideBar shows the panel and slides the options, the shade and optionally
 * base in one 250 ms animation. closeSideBar runs the reverse and hides the panel only when the
 * options animation ends. Every slide reads the panel width from LayoutModule again, and rows
 * added through addSidebarOption close the panel after their own listener runs.
 */
package com.garrero.amandinepatisseriecafe.view.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.util.animation.AnimUtil;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * A panel of options that slides in from the left over a shade, beside the main screen `base`.
 * When buffering, the main screen moves aside by the panel's width while the panel is out.
 */
public class SideBarModule {

	/**
	 * Panel width as a fraction of screen width: on 720 px the panel is 540 px.
	 */
	private static final float PANEL_WIDTH_RATIO = .75f;
	private static final float OPTION_HEIGHT_RATIO = .08f;
	private static final float OPTION_TEXT_RATIO = .032f;
	private static final float OPTION_PAD_RATIO = .05f;
	/**
	 * Milliseconds shared by the panel, shade and main screen animations.
	 */
	private static final long SLIDE_DURATION = 250;

	private final Context context;
	private final LayoutInflater inflater;
	private final LayoutModule layout;
	private final ViewGroup base;
	private final View sideBar;
	private final View shade;
	private final ViewGroup options;
	/**
	 * Read at each slide, so a change takes effect on the next open or close.
	 */
	private boolean bufferMainScreen;

	/** The sidebar goes into base's parent, above base; `bufferMainScreen` as in the setter. */
	public SideBarModule(Context context, LayoutInflater inflater, LayoutModule layout, ViewGroup base, boolean bufferMainScreen) {
		this.context = context;
		this.inflater = inflater;
		this.layout = layout;
		this.base = base;
		this.bufferMainScreen = bufferMainScreen;

		// base must already have a ViewGroup parent; the panel is added as that parent's last
		// child, above base.
		ViewGroup parent = (ViewGroup) base.getParent();
		sideBar = inflater.inflate(R.layout.sidebar_panel, parent, false);
		parent.addView(sideBar);
		shade = sideBar.findViewById(R.id.sb_shade);
		options = (ViewGroup) sideBar.findViewById(R.id.sb_options);
		layout.layoutWidth(options, PANEL_WIDTH_RATIO);
		// Starts the options fully off screen, e.g. at -540 px, matching where a close leaves
		// them.
		ViewHelper.setTranslationX(options, -layout.calcWidthPixels(PANEL_WIDTH_RATIO));
		ViewHelper.setAlpha(shade, 0);
		// Hidden until openSideBar; a gone view receives no touches, so the shade doesn't block
		// the screen meanwhile.
		sideBar.setVisibility(View.GONE);
		// Tapping the shade closes the sidebar.
		shade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSideBar();
			}
		});
	}

	/** Whether the main screen moves aside while the sidebar is out. */
	public void setBufferMainScreenOnSideBarPullOut(boolean bufferMainScreen) {
		this.bufferMainScreen = bufferMainScreen;
	}

	/** Adds a row; a click runs the listener and closes the sidebar. */
	public void addSidebarOption(String title, final View.OnClickListener listener, boolean isSelected, View extraView) {
		ViewGroup row = (ViewGroup) inflater.inflate(R.layout.sidebar_option, options, false);
		CNTextView text = (CNTextView) row.findViewById(R.id.sb_option_title);
		text.setText(title);
		layout.layoutTextSize(text, OPTION_TEXT_RATIO);
		// Side padding from screen width, e.g. .05 of 720 gives 36 px on each side.
		layout.layoutPaddingWidth(row, OPTION_PAD_RATIO);
		if (isSelected) {
			row.setBackgroundColor(context.getResources().getColor(R.color.viewkit_sidebar_selected));
			text.setTextColor(context.getResources().getColor(R.color.viewkit_sidebar_text_selected));
		}
		if (extraView != null) {
			// Appended after the title inside the row.
			row.addView(extraView);
		}
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				// The listener runs first, then the panel slides away.
				closeSideBar();
			}
		});
		options.addView(row);
		// Row height is .08 of the screen height, e.g. round(102.4) = 102 px on a 1280 px tall
		// screen.
		layout.layoutHeight(row, OPTION_HEIGHT_RATIO);
	}

	public void clearSidebarOptions() {
		options.removeAllViews();
	}

	public void openSideBar() {
		// Made visible before the slide so the animation can be seen.
		sideBar.setVisibility(View.VISIBLE);
		slide(true);
	}

	public void closeSideBar() {
		// Hides the panel only after the options finish sliding out, so the slide and the fade
		// stay visible.
		slide(false).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				sideBar.setVisibility(View.GONE);
			}
		});
	}

	private ObjectAnimator slide(boolean out) {
		int width = layout.calcWidthPixels(PANEL_WIDTH_RATIO);
		// The main screen shifts right by the panel width on open and back to 0 on close.
		if (bufferMainScreen) {
			move(base, out ? width : 0);
		}
		AnimUtil.animateAlpha(shade, out ? 1 : 0, SLIDE_DURATION);
		// Only the options animator is returned, and closeSideBar hangs its end listener on it;
		// all three animations share SLIDE_DURATION, so they end together.
		return move(options, out ? 0 : -width);
	}

	private static ObjectAnimator move(View view, float x) {
		// Animates from the view's current translation to an absolute target, so a close started
		// mid-open reverses from the current spot.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", x);
		animator.setDuration(SLIDE_DURATION);
		animator.start();
		return animator;
	}
}
