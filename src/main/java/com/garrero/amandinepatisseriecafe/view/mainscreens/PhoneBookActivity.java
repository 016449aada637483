/*
 * Lists the current user's phones, each as its formatted number followed by its type. A tap stores
 * that phone as the user's selected phone and closes the screen. No activity result is set; the
 * choice is kept on the CNUser held by the credentials controller instead.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.config.StringFormats;
import com.garrero.amandinepatisseriecafe.model.CNUser;
import com.garrero.amandinepatisseriecafe.model.CNUserPhone;

/** Lists the user's phones; the one tapped becomes the selected phone and the screen closes. */
public class PhoneBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.phone_book_activity, baseContent);
        config.setTitle(getString(R.string.phone_book_title));
        final CNUser user = appCreds.getUser();
        // phones and labels share indices, so a row's position picks the phone shown on it.
        final CNUserPhone[] phones = user.getPhones();
        String[] labels = new String[phones.length];
        for (int i = 0; i < phones.length; i++) {
            labels[i] = StringFormats.getFormattedPhoneNumber(phones[i].getPhoneNumber()) + " " + phones[i].getPhoneNumberType();
        }
        ListView list = (ListView) findViewById(R.id.phone_book_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leaving with Back closes the screen without changing the selected phone.
                user.setSelectedPhone(phones[position]);
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "phone_book_screen";
    }
}
