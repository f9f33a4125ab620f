/*
 * Receives images shared to the app through ACTION_SEND and sends each one down one of two paths,
 * chosen by a pending-share flag kept in the default shared preferences. On API 23 and later, if
 * the "permissions_granted_v2" preference is unset, it migrates the photo directory and hands over
 * to SplashActivity instead. When a share is awaited, the bitmap is saved under the stored phone
 * number and DetailActivity is reopened for the stored contact URI. Otherwise the image URI is
 * passed to ListActivity so the user can pick a contact. Every path ends in finish(), so the
 * activity shows no screen of its own.
 */
package net.quamerex.setcontactphoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaptureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permissions exist only from API 23 (M), so older versions skip this gate and go
        // straight to share handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ContactPhotoHelper.getBooleanPref("permissions_granted_v2", getApplicationContext())) {
                ContactPhotoHelper.migratePhotoDirectory(CaptureActivity.this);
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                // finish() does not stop onCreate by itself; without this return the shared image
                // would still be processed behind the splash screen.
                return;
            }
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with a declared image MIME type is handled; any other intent falls
        // through to finish() without feedback.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri selectedImageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (selectedImageUri != null) {
                    try {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // A true flag means a contact is already chosen, so the stored phone
                        // number and contact URI name the target; false means the user still has
                        // to pick one.
                        if (sharedPref.getBoolean("is_wait_for_share", false)) {
                            String phone = sharedPref.getString("latest_phone_number", "0");
                            // Decodes the whole image; any failure here or in saving drops into
                            // the catch below.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                            if (ContactPhotoHelper.saveBitmapToPhotos(bitmap, phone, CaptureActivity.this)) {
                                Intent detailIntent = new Intent(getApplicationContext(), DetailActivity.class);
                                detailIntent.setData(Uri.parse(sharedPref.getString("latest_contact_uri", "")));
                                // NEW_TASK is needed because the intent is started from the
                                // application context; CLEAR_TOP with SINGLE_TOP reuses an
                                // existing DetailActivity instead of stacking a second one.
                                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(detailIntent);
                            } else
                                ContactPhotoHelper.showToast(CaptureActivity.this, R.string.error_occurred, Toast.LENGTH_LONG);
                        } else {
                            String uriString = "";
                            if (selectedImageUri != null) {
                                uriString = selectedImageUri.toString();
                                Log.d("uri_capture", uriString);
                            }
                            ContactPhotoHelper.showToast(CaptureActivity.this, R.string.shared_image_select_contact, Toast.LENGTH_LONG);
                            Intent listIntent = new Intent(CaptureActivity.this, ListActivity.class);
                            // Copy images shared from Samsung providers into a local file first
                            if (uriString.startsWith("content://com.sec.android.")) {
                                InputStream inputStream = getContentResolver().openInputStream(selectedImageUri);
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                // The name is a timestamp down to milliseconds, so shares made one
                                // after another get distinct files.
                                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS", Locale.US);
                                String filename = dateFormat.format(new Date());
                                uriString = "file://" + getExternalFilesDir("/photos/") + "/" + filename + ".jpg";
                                Log.d("uri_string_filename", selectedImageUri.toString());
                                ContactPhotoHelper.saveBitmapToPhotos(bitmap, filename, this);
                                // The bitmap is not used after saving, so its pixel memory is
                                // released right away.
                                bitmap.recycle();
                            }
                            // The "shared" extra carries the URI string, either the original
                            // provider URI or the local file path.
                            listIntent.putExtra("shared", uriString);
                            // setFlags replaces any earlier flags, so it must come before the
                            // addFlags calls.
                            listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            listIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // NEW_TASK with CLEAR_TASK starts ListActivity as the root of a fresh
                            // task, clearing what was in it, and EXCLUDE_FROM_RECENTS keeps that
                            // task out of the recents list.
                            listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(listIntent);
                        }
                    } catch (Exception e) {
                        // Failures in opening the stream, decoding or saving all end in the same
                        // generic error toast.
                        ContactPhotoHelper.showToast(CaptureActivity.this, R.string.error_occurred, Toast.LENGTH_LONG);
                    }
                }
            }
        }
        finish();
    }
}
