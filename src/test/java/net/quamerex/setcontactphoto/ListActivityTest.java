package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The contact list, its account filter in SettingsActivity and the reward dialog.
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private long ayse;
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestPhone.registerContacts();
        ayse = TestPhone.addContact("Ayşe", "05321234567", "com.google", true);
        TestPhone.addContact("Burak", "05339876543", "vnd.sec.contact.phone", false);
    }

    private static List<String> names(Activity activity) {
        ListView list = activity.findViewById(R.id.lvContacts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        return names;
    }

    @Test
    public void tapOpensTheContactWithTheSharedImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("shared", "file:///shared.jpg");
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("Ayşe", "Burak"), names(activity));

        ListView list = activity.findViewById(R.id.lvContacts);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(Contacts.CONTENT_URI, ayse), detail.getData());
        assertEquals("file:///shared.jpg", detail.getStringExtra("shared"));
    }

    @Test
    public void onlyVisibleContactsWhenThatIsChosen() {
        preferences.edit().putString("selected_account_type", "1").commit();
        assertEquals(Arrays.asList("Ayşe"), names(Robolectric.buildActivity(ListActivity.class).setup().get()));
    }

    private static ListPreference accountType(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListPreference) ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame)).findPreference("selected_account_type");
    }

    // The user taps the preference and picks the entry at index in its dialog.
    private static void choose(SettingsActivity settings, int index) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, index, index);
        // The choice closes the dialog through a post that Robolectric leaves pending.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountChosenInSettingsFiltersTheListOnReturn() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult forSettings = shadowOf(list).getNextStartedActivityForResult();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, forSettings.intent).setup().get();
        ListPreference accountType = accountType(settings);
        List<CharSequence> entries = Arrays.asList(accountType.getEntries());
        assertEquals(Arrays.asList("All contacts", "Only visible contacts"), entries.subList(0, 2));
        assertEquals(4, entries.size());
        int google = entries.indexOf("Google");
        assertEquals("Phone", entries.get(5 - google).toString());

        choose(settings, google);
        assertEquals("com.google", preferences.getString("selected_account_type", null));
        assertEquals("Ayşe@com.google", preferences.getString("selected_account_name", null));
        assertEquals("Google", preferences.getString("selected_account_name_display", null));
        assertEquals("Google", accountType.getSummary());

        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(list).receiveResult(forSettings.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Ayşe"), names(list));
    }

    @Test
    public void contactsWithoutAnAccountCanBeChosen() {
        TestPhone.addContact("Cem", "05441112233", null, true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        choose(settings, Arrays.asList(accountType(settings).getEntryValues()).indexOf(""));
        assertEquals("Phone", preferences.getString("selected_account_name_display", null));
        assertEquals(Arrays.asList("Cem"), names(Robolectric.buildActivity(ListActivity.class).setup().get()));
    }

    @Test
    public void rewardDialogCountsTheWatchedVideo() {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_reward);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView earned = dialog.findViewById(R.id.tvEarned);
        assertEquals("0", earned.getText().toString());

        dialog.findViewById(R.id.btnVideo).performClick();
        // The stand-in's ad loads on the next turn and rewards at once: the heart shows, the count waits 2 s.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnHeart).getVisibility());
        assertEquals("0", earned.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", earned.getText().toString());
        assertEquals(View.VISIBLE, earned.getVisibility());
        assertEquals(1, ContactPhotoHelper.getIntPref("rewarded", list));
    }
}
