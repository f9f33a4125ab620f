package net.quamerex.setcontactphoto;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// An image shared into the app, the contact's photo set from it, and the floating bar started.
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Uri contact;

    @Before
    public void setUp() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("tr");
        TestPhone.registerContacts();
        contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, TestPhone.addContact("Ayşe", "0532 123 45 67", "com.google", true));
        ContactPhotoHelper.putBooleanPref("permissions_granted_v2", true, context);
    }

    private Uri image(int color) throws Exception {
        File file = new File(context.getCacheDir(), "shared" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private Intent share(String type, Uri stream) {
        return new Intent(context, CaptureActivity.class).setAction(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The photo rows of the contact's raw contact, as their pixel colour.
    private int[] photoRows() {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"data15"},
                "mimetype=?", new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
        int[] colors = new int[cursor.getCount()];
        while (cursor.moveToNext()) {
            byte[] jpeg = cursor.getBlob(0);
            colors[cursor.getPosition()] = android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(4, 4);
        }
        cursor.close();
        return colors;
    }

    @Test
    public void shareForThePendingContactOpensItsDetail() throws Exception {
        ContactPhotoHelper.savePendingShare(context, true, "905321234567");
        ContactPhotoHelper.saveLatestContactUri(context, contact.toString());
        Robolectric.buildActivity(CaptureActivity.class, share("image/png", image(Color.BLUE))).setup();
        assertTrue(new File(context.getExternalFilesDir("/photos/"), "905321234567.jpg").exists());
        Intent detail = started();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(contact, detail.getData());
    }

    @Test
    public void shareWithoutAContactOpensTheListWithTheImage() throws Exception {
        Uri stream = image(Color.BLUE);
        Robolectric.buildActivity(CaptureActivity.class, share("image/png", stream)).setup();
        assertEquals(context.getString(R.string.shared_image_select_contact), ShadowToast.getTextOfLatestToast());
        Intent list = started();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(stream.toString(), list.getStringExtra("shared"));
    }

    @Test
    public void otherSharesStartNothingAndBeforePermissionsTheSplashOpens() throws Exception {
        Robolectric.buildActivity(CaptureActivity.class, share("text/plain", image(Color.BLUE))).setup();
        assertNull(started());
        ContactPhotoHelper.putBooleanPref("permissions_granted_v2", false, context);
        Robolectric.buildActivity(CaptureActivity.class, share("image/png", image(Color.BLUE))).setup();
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());
    }

    @Test
    public void setWritesTheSharedPhotoThenTheNewOneToTheContact() throws Exception {
        Intent intent = new Intent(context, DetailActivity.class).setData(contact).putExtra("shared", image(Color.RED).toString());
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("Ayşe", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap());

        activity.findViewById(R.id.btnSetPhoto).performClick();
        assertEquals(context.getString(R.string.photo_set), ShadowToast.getTextOfLatestToast());
        assertEquals(1, photoRows().length);
        assertTrue(Math.abs(Color.red(photoRows()[0]) - 255) < 8);

        // A screenshot saved for the number brings the detail forward; set updates the same row.
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ContactPhotoHelper.saveBitmapToPhotos(green, "905321234567", context);
        activity.onNewIntent(new Intent(context, DetailActivity.class));
        activity.findViewById(R.id.btnSetPhoto).performClick();
        assertEquals(1, photoRows().length);
        assertTrue(Math.abs(Color.green(photoRows()[0]) - 255) < 8);
    }

    @Test
    public void noWaitingPhotoWritesNothing() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent().setData(contact)).setup().get();
        activity.findViewById(R.id.btnSetPhoto).performClick();
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        assertEquals(0, photoRows().length);
    }

    @Test
    public void otherAppButtonSavesThePendingContactAndStartsTheBar() {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent().setData(contact)).setup().get();
        activity.findViewById(R.id.btnOtherApp).performClick();
        assertEquals(contact.toString(), PreferenceManager.getDefaultSharedPreferences(context).getString("latest_contact_uri", null));
        assertTrue(ContactPhotoHelper.getBooleanPref("is_wait_for_share", context));
        assertEquals("905321234567", PreferenceManager.getDefaultSharedPreferences(context).getString("latest_phone_number", null));
        assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
