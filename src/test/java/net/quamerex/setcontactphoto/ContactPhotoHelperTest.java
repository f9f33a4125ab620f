package net.quamerex.setcontactphoto;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// The helpers the screens rest on.
@RunWith(RobolectricTestRunner.class)
public class ContactPhotoHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void normalizesForTheNetworkCountry() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tr");
        assertEquals("905321234567", ContactPhotoHelper.normalizePhoneNumber("0532 123 45 67", context));
        // Parsed but not valid: its digits; not parsable: unchanged.
        assertEquals("12345", ContactPhotoHelper.normalizePhoneNumber("12-345", context));
        assertEquals("no number", ContactPhotoHelper.normalizePhoneNumber("no number", context));
    }

    private long addRawContact(long contactId, String accountType) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("account_type", accountType);
        return Long.parseLong(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values).getLastPathSegment());
    }

    @Test
    public void rawContactLookupsPreferTheirAccountsThenFallBack() {
        TestPhone.registerContacts();
        long telegram = TestPhone.addContact("Ayşe", "05321234567", "org.telegram.messenger", true);
        long raw = Long.parseLong(ContactPhotoHelper.findRawContactId(String.valueOf(telegram), context));
        assertEquals(raw, ContactPhotoHelper.findRawContactIdAnyAccount((int) telegram, context));
        long google = addRawContact(telegram, "com.google");
        long whatsapp = addRawContact(telegram, "com.whatsapp");
        assertEquals(google, ContactPhotoHelper.findRawContactIdAnyAccount((int) telegram, context));
        assertEquals(String.valueOf(whatsapp), ContactPhotoHelper.findRawContactId(String.valueOf(telegram), context));

        assertEquals(0, ContactPhotoHelper.findRawContactIdAnyAccount(99, context));
        assertEquals("", ContactPhotoHelper.findRawContactId("99", context));
        assertEquals(0, ContactPhotoHelper.getContactPhotoDataId((int) google, context));
    }

    @Test
    public void scaleBitmapFitsTheBoxKeepingTheRatio() {
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap wide = ContactPhotoHelper.scaleBitmap(source, 300, 100);
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());
        Bitmap tall = ContactPhotoHelper.scaleBitmap(source, 100, 300);
        assertEquals(100, tall.getWidth());
        assertEquals(50, tall.getHeight());
        Bitmap wider = ContactPhotoHelper.scaleBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 300, 100);
        assertEquals(300, wider.getWidth());
        assertEquals(75, wider.getHeight());
        assertEquals(source, ContactPhotoHelper.scaleBitmap(source, 0, 300));
    }
}
