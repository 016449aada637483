/*
 * Inflates the menu layout into the base content area and sets the title bar's text; it adds no
 * behaviour beyond its analytics name.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.os.Bundle;

import com.garrero.amandinepatisseriecafe.R;

/** The menu screen: for now its title and a line of text. */
public class MenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.menu_activity, baseContent);
        config.setTitle(getString(R.string.menu_title));
    }

    @Override
    public String getScreenName() {
        return "menu_screen";
    }
}
