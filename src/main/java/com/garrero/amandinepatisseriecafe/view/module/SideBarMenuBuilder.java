/*
 * Rebuilds a sidebar's options through SideBarInterface from the login state in
 * AppCredentialsController: it always clears first, then adds the home row, then one account row.
 */
package com.garrero.amandinepatisseriecafe.view.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.view.mainscreens.SignupActivity;

/** Fills a sidebar from the app's state. */
public class SideBarMenuBuilder {

	/** The hub (selected), then Sign up while logged out or Log out while logged in. */
	public static void buildMenu(final SideBarInterface sideBar, final Context context) {
		// Clearing first lets buildMenu run again without duplicating rows.
		sideBar.clearSidebarOptions();
		sideBar.addSidebarOption(context.getString(R.string.sb_home), new View.OnClickListener() {
			public void onClick(View v) {
				sideBar.closeSidebar();
			}
		}, true, null);

		final AppCredentialsController creds = AppCredentialsController.getInstance();
		if (!creds.isLoggedIn()) {
			sideBar.addSidebarOption(context.getString(R.string.sb_signup), new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, SignupActivity.class);
					// On Android, starting an activity from a context that is not an activity
					// needs the new-task flag.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}, false, null);
		} else {
			sideBar.addSidebarOption(context.getString(R.string.sb_logout), new View.OnClickListener() {
				public void onClick(View v) {
					// Resets the credentials, then rebuilds this same sidebar, so the logged-out
					// Sign up row replaces Log out.
					creds.reset();
					buildMenu(sideBar, context);
				}
			}, false, null);
		}
	}
}
