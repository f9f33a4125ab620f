package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

// The phone's part: the Contacts stand-in filled as a contacts app would, and the answers to the
// app's permission requests.
final class TestPhone {

    static void registerContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    // Adds a contact with one raw contact of the account type and one phone number; returns the contact id.
    static long addContact(String name, String number, String accountType, boolean visible) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("in_visible_group", visible ? 1 : 0);
        long contactId = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("account_type", accountType);
        values.put("account_name", accountType == null ? null : name + "@" + accountType);
        long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put("raw_contact_id", rawContactId);
        values.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put("data1", number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return contactId;
    }

    // Answers each permission request and overlay settings screen the activity has started, granting or refusing;
    // returns how many. A first refusal lets the app show a rationale, a second is for good, as on Android 11 and later.
    static int answer(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        int answered = 0;
        for (; (request = shadow.getNextStartedActivityForResult()) != null; answered++) {
            Intent result = null;
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.intent.getAction())) {
                ShadowSettings.setCanDrawOverlays(grant);
            } else {
                String[] permissions = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                int[] results = new int[permissions.length];
                Arrays.fill(results, grant ? 0 : -1);
                if (grant) shadow.grantPermissions(permissions);
                else for (String permission : permissions) shadowOf(activity.getPackageManager())
                        .setShouldShowRequestPermissionRationale(permission, !activity.shouldShowRequestPermissionRationale(permission));
                result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            }
            shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        }
        return answered;
    }
}
