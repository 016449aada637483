/*
 * Wraps an ArrayAdapter of CharSequence for use as a spinner adapter: every SpinnerAdapter call
 * goes straight to the wrapped adapter. The views it returns from getView and getDropDownView have
 * their text resized before they are handed back. Data set observers are registered on the wrapped
 * adapter, so changes it announces reach the spinner directly.
 */
package com.garrero.amandinepatisseriecafe.view.adapters;

import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

/** Hands everything on to the wrapped adapter, and sizes its item text with the layout module. */
public class PhoneTypeAdapterWrapper implements SpinnerAdapter {

	/**
	 * The ratio passed to layout.calcHeightPixels to get the item text size in pixels.
	 */
	private static final float TEXT_RATIO = .025f;

	private final ArrayAdapter<CharSequence> adapter;
	private final LayoutModule layout;

	public PhoneTypeAdapterWrapper(ArrayAdapter<CharSequence> adapter, LayoutModule layout) {
		this.adapter = adapter;
		this.layout = layout;
	}

	/**
	 * Casts the item to TextView, so the wrapped adapter's item layouts must have a TextView as
	 * their root. It runs on every call, so recycled views are resized again too.
	 */
	private View sized(View item) {
		((TextView) item).setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.calcHeightPixels(TEXT_RATIO));
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return sized(adapter.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return sized(adapter.getDropDownView(position, convertView, parent));
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
