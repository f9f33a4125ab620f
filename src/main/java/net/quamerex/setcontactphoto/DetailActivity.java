package net.quamerex.setcontactphoto;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Shows a contact and the photo waiting for its number, sets that photo as the contact's photo,
 * or starts the floating bar to take one from another app.
 */
public class DetailActivity extends AppCompatActivity {
    private int contactId;
    private String phoneNumber;
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        findViewById(R.id.btnSetPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContactPhoto();
            }
        });
        findViewById(R.id.btnOtherApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CaptureActivity and ScreenCaptureImageActivity bring the photo back to this contact.
                ContactPhotoHelper.saveLatestContactUri(DetailActivity.this, getIntent().getData().toString());
                ContactPhotoHelper.savePendingShare(DetailActivity.this, true, phoneNumber);
                startService(new Intent(DetailActivity.this, FloatingService.class));
            }
        });
        showContact();
    }

    // Brought to the front with a new photo; an intent without data keeps the contact.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) setIntent(intent);
        showContact();
    }

    private void showContact() {
        Uri contactUri = getIntent().getData();
        contactId = (int) ContentUris.parseId(contactUri);
        Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor.moveToFirst()) ((TextView) findViewById(R.id.tvName)).setText(cursor.getString(0));
        cursor.close();

        // Photos are filed under the normalized first number of the contact.
        Cursor phones = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (phones.moveToFirst()) phoneNumber = ContactPhotoHelper.normalizePhoneNumber(phones.getString(0), this);
        phones.close();

        // An image shared into the app is saved once, as this contact's waiting photo.
        String shared = getIntent().getStringExtra("shared");
        if (shared != null) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(Uri.parse(shared));
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                ContactPhotoHelper.saveBitmapToPhotos(bitmap, phoneNumber, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getIntent().removeExtra("shared");
        }

        photo = ContactPhotoHelper.loadWhatsappPhoto(phoneNumber, this);
        ((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(photo);
    }

    // Updates the photo row of the contact's raw contact, or inserts one when it has none.
    private void setContactPhoto() {
        if (photo == null) {
            ContactPhotoHelper.showToast(this, R.string.error_occurred, Toast.LENGTH_LONG);
            return;
        }
        int rawContactId = ContactPhotoHelper.findRawContactIdAnyAccount(contactId, this);
        int photoDataId = ContactPhotoHelper.getContactPhotoDataId(rawContactId, this);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, stream.toByteArray());
        if (photoDataId != 0) {
            getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(photoDataId)});
        } else {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        ContactPhotoHelper.showToast(this, R.string.photo_set, Toast.LENGTH_SHORT);
    }
}
