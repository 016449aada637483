/*
 * Lets code set the text size of the CN view classes through one type.
 */
package com.garrero.amandinepatisseriecafe.view.extension;

/** A view whose text size can be set (TextView already has the method). */
public interface TextSizeable {

	void setTextSize(int unit, float size);
}
