/*
 * Shows the time windows from the app data controller as text rows and returns the tapped window
 * to the caller as the TIME_WINDOW extra with RESULT_OK. Labels and windows share indices, so a
 * row's position picks its window directly.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.model.CNTimeWindow;

/** Lists the coming time windows for the cart's order type; the one tapped goes back as TIME_WINDOW. */
public class OrderLaterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.order_later_activity, baseContent);
        config.setTitle(getString(R.string.order_later_title));
        // Final so the click listener can read it; an empty array gives an empty list with nothing
        // to pick.
        final CNTimeWindow[] windows = appData.getComingTimeWindows();
        String[] labels = new String[windows.length];
        for (int i = 0; i < windows.length; i++) {
            // Each label is the window's time context, a space, and the window's own text.
            labels[i] = windows[i].getTimeContext() + " " + windows[i];
        }
        ListView list = (ListView) findViewById(R.id.order_later_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window object itself goes into the intent, so CNTimeWindow must be a type
                // that putExtra accepts.
                setResult(RESULT_OK, new Intent().putExtra("TIME_WINDOW", windows[position]));
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "order_later_screen";
    }
}
