/*
 * Settings screen where the user picks which contacts account to use. The activity sets up a
 * toolbar with up navigation and places AccountPreferenceFragment in the content frame. The
 * fragment loads preferences from XML, requests GET_ACCOUNTS when it is missing and no rationale
 * is due, then fills the "selected_account_type" list with two fixed options plus one entry per
 * account type found among raw contacts. Picking an entry stores the account name under
 * "selected_account_name" and its label under "selected_account_name_display", which becomes the
 * summary next time the screen opens.
 */
package net.quamerex.setcontactphoto;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Passed to requestPermissions; the grant result goes to this activity, which does not
     * override the callback.
     */
    private static final int REQUEST_GET_ACCOUNTS = 0;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // A missing action bar throws on the first call, and the empty catch skips all three
        // settings without stopping setup.
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        } catch (Exception ex) {

        }

        // Each onCreate replaces whatever occupies content_frame with a new
        // AccountPreferenceFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AccountPreferenceFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // Every back press reports RESULT_OK with an empty intent to a caller that used
        // startActivityForResult.
        Intent it = new Intent();
        setResult(RESULT_OK, it);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_toolbar);
        setupToolbar();
    }

    public static class AccountPreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.preferences);

            try {
                // The request is made only when permission is missing and no rationale is due, so
                // it is not repeated once a rationale applies.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            try {

                final ListPreference accountTypePref = (ListPreference) findPreference("selected_account_type");
                // The default label is used until a choice is stored; an empty stored label leaves
                // the summary from the XML.
                String summary = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("selected_account_name_display", getString(R.string.show_all_contact));
                if (!summary.equals("")) {
                    accountTypePref.setSummary(summary);
                }

                // Keyed by account type, so there is one entry per type. When several accounts
                // share a type, the name from the last row wins. A null type, the phone's own
                // contacts, is kept as its own key and stored as "".
                final Map<String, String> accounts = new HashMap<>();
                // A null cursor or any failure below ends in the outer catch, leaving the list
                // entries as the XML defines them.
                Cursor cursor = getActivity().getContentResolver().query(
                        RawContacts.CONTENT_URI,
                        new String[]{RawContacts.ACCOUNT_TYPE,
                                RawContacts.ACCOUNT_NAME},
                        null,
                        null,
                        null);

                int colIndexAccountName = cursor.getColumnIndex(RawContacts.ACCOUNT_NAME);
                int colIndexAccountType = cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped
                // and only the two fixed options remain.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    accounts.put(cursor.getString(colIndexAccountType), cursor.getString(colIndexAccountName));
                    cursor.moveToNext();
                }
                cursor.close();

                // The three arrays are parallel and sized two more than the type count; with two
                // account types each has four slots, 0 and 1 fixed and 2 and 3 from the map.
                final CharSequence[] entryValues = new CharSequence[accounts.entrySet().size() + 2];
                final CharSequence[] entries = new CharSequence[accounts.entrySet().size() + 2];
                final CharSequence[] accountNames = new CharSequence[accounts.entrySet().size() + 2];

                entryValues[0] = "0";
                accountNames[0] = getString(R.string.show_all_contact);
                entries[0] = getString(R.string.show_all_contact);

                entryValues[1] = "1";
                accountNames[1] = getString(R.string.show_only_visible_contacts);
                entries[1] = getString(R.string.show_only_visible_contacts);

                int i = 2;
                Log.d("AppLog", "accounts found:");
                for (Map.Entry<String, String> entry : accounts.entrySet()) {
                    entryValues[i] = entry.getKey();
                    entries[i] = entry.getValue();
                    accountNames[i] = entry.getValue();
                    // Known types get fixed labels and other types show their account name; the
                    // null key is stored as "" with the label "Phone".
                    if (entry.getKey() != null) {
                        if (entry.getKey().equals("com.google")) {
                            entries[i] = "Google";
                        } else if (entry.getKey().equals("vnd.sec.contact.phone")) {
                            entries[i] = "Phone";
                        }

                        Log.d("AppLog", entry.getKey() + ":" + entry.getValue());
                    } else {
                        entryValues[i] = "";
                        entries[i] = "Phone";
                    }
                    i++;
                }

                accountTypePref.setEntries(entries);
                accountTypePref.setEntryValues(entryValues);
                accountTypePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        try {
                            //get index of chosen item
                            int index = accountTypePref.findIndexOfValue(newValue.toString());
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = preferences.edit();
                            String entry = String.valueOf(accountTypePref.getEntries()[index]);
                            editor.putString("selected_account_name", String.valueOf(accountNames[index]));
                            editor.putString("selected_account_name_display", entry);
                            editor.apply();
                            accountTypePref.setSummary(entry);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }

                        // Returning true lets the ListPreference persist newValue under its own
                        // key even when the catch ran.
                        return true;
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Called after the list is built, whether or not setup threw.
            super.onViewCreated(view, savedInstanceState);
        }
    }
}
