/*
 * Calls a screen with a sidebar exposes; SideBarMenuBuilder fills it through clearSidebarOptions
 * and addSidebarOption.
 */
package com.garrero.amandinepatisseriecafe.view.module;

import android.view.View;

/** A screen holding a sidebar. */
public interface SideBarInterface {

	SideBarModule getSideBarModule();

	void addSidebarOption(String title, View.OnClickListener listener, boolean isSelected, View extraView);

	void clearSidebarOptions();

	void openSidebar();

	void closeSidebar();
}
