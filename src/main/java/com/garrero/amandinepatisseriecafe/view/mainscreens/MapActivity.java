/*
 * A screen inside BaseActivity that lists the location names from the app data controller; tapping
 * one sets RESULT_OK with its position and closes the screen.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrero.amandinepatisseriecafe.R;

/** Lists the restaurants; the one tapped goes back as int extra REST_INDEX. */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.map_activity, baseContent);
        config.setTitle(getString(R.string.map_title));
        ListView list = (ListView) findViewById(R.id.map_list);
        // The list position equals the index into getLocationNames, which is the value the caller
        // receives.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, appData.getLocationNames()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaving with Back sets no result, so the caller gets RESULT_CANCELED and no
                // REST_INDEX.
                setResult(RESULT_OK, new Intent().putExtra("REST_INDEX", position));
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "location_screen";
    }
}
