/*
 * Static helpers for an app that sets contact photos. They normalize phone numbers with
 * libphonenumber, look up raw contact and photo data rows through the contacts provider, find and
 * decode saved JPEG photos, and scale or rotate bitmaps. They also read and write the clipboard
 * and the default shared preferences. saveBitmapToPhotos writes photos/<name>.jpg in the app's
 * external files folder, and the find*PhotoPath methods look there for a prefix plus a number. A
 * reward dialog keeps two ad slots and its flags in static fields shared by every caller:
 * showRewardedAd shows a loaded slot and reloads the other, and the show callback increments the
 * "rewarded" preference counter when a reward was earned.
 */
package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.like.LikeButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Objects;

public class ContactPhotoHelper {

    /**
     * First of the two ad slots. showRewardedAd shows it when it is loaded and otherwise falls
     * back to pendingRewardedAd.
     */
    private static RewardedAd rewardedAd;
    /**
     * Once set, loads that finish later no longer show an ad by themselves, until both slots are
     * loaded afresh.
     */
    private static boolean rewardFlowStarted;
    /**
     * Set in onUserEarnedReward and cleared in onRewardedAdFailedToShow and onRewardedAdOpened. The
     * count is only incremented in onRewardedAdClosed when this is true.
     */
    private static boolean rewardEarned;
    /**
     * Second ad slot, loaded alongside rewardedAd so that one slot can be shown while the other
     * reloads.
     */
    private static RewardedAd pendingRewardedAd;

    // Formats the number as E.164 without the leading '+' when it is valid for the network country.
    public static String normalizePhoneNumber(String number, Context context) {
        // Any exception that is not a parse failure, including one from the formatting call,
        // returns number exactly as it was given.
        try {
            // The network country ISO is upper-cased to serve as the region code for parsing.
            // normalizeDigitsOnly has already removed any '+', so an empty or unknown region makes
            // the parse throw, and the catch below handles that.
            String countryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // Only the digits are kept, so spaces, dashes, brackets and '+' are dropped. For
            // example "+1 (650) 253-0000" becomes "16502530000".
            String normalized = PhoneNumberUtil.normalizeDigitsOnly(number);
            PhoneNumber phoneNumber = null;
            boolean isValid = false;
            try {
                phoneNumber = phoneNumberUtil.parse(normalized, countryIso);
                isValid = phoneNumberUtil.isValidNumber(phoneNumber);
            } catch (NumberParseException unused) {
                // On a parse failure the caller's text is returned exactly as given, not the
                // digits-only form.
                normalized = number;
            }
            if (isValid) {
                // Example: with region "US", "6502530000" parses as a valid number, formats to
                // "+16502530000" and is returned as "16502530000".
                number = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
            } else {
                // A number that parses but is not valid for the region is returned in its
                // digits-only form.
                number = normalized;
            }
        } catch (Exception unused) {
        }
        return number;
    }

    /**
     * Returns the _id of the contact's raw contact under one fixed account type, else the _id of
     * any raw contact of that contact, else "". Only the first row of each query is read, and no
     * sort order is given.
     */
    public static String findRawContactId(String contactId, Context context) {
        String rawContactId = "";
        Cursor query = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "account_type= ? AND contact_id=?", new String[]{"com.whatsapp", contactId}, null);
        if (query.moveToFirst()) rawContactId = query.getString(0);
        query.close();
        // The empty string marks "not found", so the second query runs only when the first matched
        // nothing.
        if (!rawContactId.equals("")) return rawContactId;
        Cursor fallbackQuery = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "contact_id=?", new String[]{contactId}, null);
        if (fallbackQuery.moveToFirst()) rawContactId = fallbackQuery.getString(0);
        fallbackQuery.close();
        return rawContactId;
    }

    /**
     * Works like findRawContactId but with int ids. It prefers raw contacts from the four listed
     * account types, then accepts any account, and returns 0 when the contact has no raw contact.
     */
    public static int findRawContactIdAnyAccount(int contactId, Context context) {
        int rawContactId = 0;
        Cursor query = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "contact_id=? AND (account_type=? OR account_type=? OR account_type=? OR account_type=?)", new String[]{String.valueOf(contactId), "com.google", "com.android.localphone", "com.android.contacts.sim", "vnd.sec.contact.sim"}, null);
        // Each branch closes the cursor it used, so the second query is made only when the first
        // returned no row.
        if (query.moveToFirst()) {
            rawContactId = query.getInt(0);
            query.close();
        } else {
            Cursor fallbackQuery = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "contact_id=?", new String[]{String.valueOf(contactId)}, null);
            if (fallbackQuery.moveToFirst())
                rawContactId = fallbackQuery.getInt(0);
            fallbackQuery.close();
        }
        return rawContactId;
    }

    /**
     * Returns the decoded photo for the number, or null when the lookup or the decoding fails.
     */
    public static Bitmap loadWhatsappPhoto(String phoneNumber, Context context) {
        try {
            return BitmapFactory.decodeFile(findWhatsappPhotoPath(phoneNumber, context));
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static Bitmap loadBitmapFromPath(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Looks first for <phoneNumber>.jpg in a folder under public external storage, then for the
     * same name without prefix in the app's photos folder. It returns null when neither file
     * exists. The second name matches a file written by saveBitmapToPhotos(bitmap, phoneNumber,
     * context).
     */
    public static String findWhatsappPhotoPath(String phoneNumber, Context context) {
        try {
            File file = Environment.getExternalStoragePublicDirectory("/WhatsApp/Profile Pictures/" + phoneNumber + ".jpg");
            if (!file.exists()) {
                file = new File(context.getExternalFilesDir("/photos/"), phoneNumber + ".jpg");
                if (!file.exists()) return null;
            }
            return file.getPath();
        } catch (Exception unused) {
            return null;
        }
    }

    public static boolean isIceCreamSandwichOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true whenever an active network exists; it does not check that the network is
     * connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that exception becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Fits the bitmap inside width by height and keeps its aspect ratio. A box with a zero or
     * negative side returns the input unchanged. Example: a 400x200 source (ratio 2.0) in a
     * 100x100 box gives a box ratio of 1.0, which is not greater, so height = 100 / 2 = 50 and the
     * result is 100x50.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (!(height <= 0 || width <= 0)) {
            float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            // A box of the source's ratio takes the else branch and keeps its width.
            if ((float) width / height > aspectRatio) {
                // Example: a 200x400 source (ratio 0.5) in a 100x100 box gives 1.0 > 0.5, so width
                // = 100 * 0.5 = 50 and the result is 50x100. The int cast truncates any fraction.
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Builds and shows the reward dialog with the stored reward count. The video button routes
     * every tap through showRewardedAd.
     */
    public static void showRewardDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        // The dialog spans the full width and takes the height of its content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // requestWindowFeature must run before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reward);
        final Button button = dialog.findViewById(R.id.btnVideo);
        final ProgressBar progressBar = dialog.findViewById(R.id.pbLoading);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);
        final LikeButton likeButton = dialog.findViewById(R.id.btnHeart);
        final TextView textView = dialog.findViewById(R.id.tvEarned);
        int intPref = getIntPref("rewarded", context);
        // getIntPref returns -1 for a key never written, so a missing count is shown as 0.
        if (intPref < 0) intPref = 0;
        textView.setText(String.valueOf(intPref));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap either shows a loaded ad at once or hides this button and starts
                // loading both slots.
                showRewardedAd(context, progressBar, button, textView, likeButton);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A new callback is created for each show. It captures the dialog's views so that closing
     * after a reward can animate the heart and update the count.
     */
    private static RewardedAdCallback createRewardCallback(final Context context, final TextView textView, final LikeButton likeButton) {
        return new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // The flag is static because onRewardedAdClosed, a separate callback, reads it
                // later.
                ContactPhotoHelper.rewardEarned = true;
            }

            @Override
            public void onRewardedAdClosed() {
                if (ContactPhotoHelper.rewardEarned) {
                    textView.setVisibility(View.GONE);
                    likeButton.setVisibility(View.VISIBLE);
                    // performClick toggles the heart through the button's own click handling,
                    // which plays its liked state while the count is hidden.
                    likeButton.performClick();
                    // After 2000 ms the heart is hidden and reset to unliked, and the count view
                    // returns with the new value.
                    textView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            likeButton.setVisibility(View.GONE);
                            likeButton.setLiked(Boolean.FALSE);
                            textView.setVisibility(View.VISIBLE);
                            int intPref = getIntPref("rewarded", context);
                            // The count is read again from preferences when the delay ends,
                            // clamped to 0, incremented and stored. For example, an absent key
                            // gives -1, then 0, and 1 is saved and shown.
                            if (intPref < 0) {intPref = 0;}  int count = intPref + 1; ContactPhotoHelper.putIntPref("rewarded", count, context);
                            textView.setText(String.valueOf(count));
                        }
                    }, 2000);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                rewardEarned = false;
            }

            @Override
            public void onRewardedAdOpened() {
                // Clearing on open means only a reward earned during this show can count when it
                // closes, not one left from an earlier show.
                rewardEarned = false;
            }
        };
    }

    /**
     * The matrix rotates about the origin, and createBitmap returns a new bitmap sized to the
     * rotated bounds. A 90-degree turn of a 400x200 bitmap gives 200x400, and the true flag turns
     * on filtering.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns true once the JPEG is written and the stream is closed, or false after printing the
     * stack trace of any exception.
     */
    public static boolean saveBitmapToPhotos(Bitmap bitmap, String fileName, Context context) {
        boolean saved;
        try {
            File file = new File(context.getExternalFilesDir("/photos/"), fileName + ".jpg");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                // Quality 100, written to photos/<fileName>.jpg. An existing file of that name is
                // overwritten, and this is the folder the find*PhotoPath methods look in.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        // Before Honeycomb only the text-only clipboard exists. Later versions set a plain-text
        // clip labelled "data".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        } else {
            ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("data", text));
        }
    }

    /**
     * Replaces each of the twelve letters with the ASCII letter at the same index. The two arrays
     * must stay the same length and in the same order. Example: "Şişli" becomes "Sisli".
     */
    public static String replaceTurkishLetters(String text) {
        char[] turkishChars = {'ı', 'İ', 'ü', 'Ü', 'ö', 'Ö', 'ş', 'Ş', 'ç', 'Ç', 'ğ', 'Ğ'};
        char[] asciiChars = {'i', 'I', 'u', 'U', 'o', 'O', 's', 'S', 'c', 'C', 'g', 'G'};
        // replaceAll treats its first argument as a regex, but none of these single letters has a
        // regex meaning, so each is matched literally.
        for (int i = 0; i < turkishChars.length; i++) text = text.replaceAll(new String(new char[]{turkishChars[i]}), new String(new char[]{asciiChars[i]}));
        return text;
    }

    public static int getListScrollState(Context context) {
        // A state never saved reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("list_scroll_state", 0);
    }

    public static boolean getBooleanPref(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * Creates an ad for the configured unit id and starts loading it. The method returns at once,
     * before the load finishes, and the load callbacks restore the button and progress views.
     */
    private static RewardedAd loadRewardedAd(final Context context, final Button button, final ProgressBar progressBar, final TextView textView, final LikeButton likeButton) {
        RewardedAd ad = new RewardedAd(context, context.getString(R.string.rewarded_ad_id));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("4962C4CE5BC5DD890535520BF0A33AC1");
        ad.loadAd(builder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                button.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // showRewardedAd loads both slots together, so the first load to finish shows an
                // ad and sets the flag. The second load only restores the button.
                if (!rewardFlowStarted) {
                    showRewardedAd(context, progressBar, button, textView, likeButton);
                    rewardFlowStarted = true;
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // A failed load restores the button so that the user can tap to try again, and a
                // toast reports the error.
                button.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
        return ad;
    }

    // Shows whichever of the two preloaded ads is ready and reloads the other; loads both if neither is ready.
    private static void showRewardedAd(Context context, ProgressBar progressBar, Button button, TextView textView, LikeButton likeButton) {
        RewardedAd adToShow;
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            if (pendingRewardedAd == null || !pendingRewardedAd.isLoaded()) {
                rewardFlowStarted = false;
                rewardedAd = loadRewardedAd(context, button, progressBar, textView, likeButton);
                pendingRewardedAd = loadRewardedAd(context, button, progressBar, textView, likeButton);
                button.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
            // Only the second slot is ready: it is shown, and the first slot is reloaded for the
            // next tap.
            if (!rewardedAd.isLoaded()) {
                rewardedAd = loadRewardedAd(context, button, progressBar, textView, likeButton);
            }
            adToShow = pendingRewardedAd;
        } else {
            // The first slot is ready: it is shown, and the second slot is reloaded if it is not
            // loaded.
            if (!pendingRewardedAd.isLoaded()) {
                pendingRewardedAd = loadRewardedAd(context, button, progressBar, textView, likeButton);
            }
            adToShow = rewardedAd;
        }
        // show needs an Activity, so the context passed through from showRewardDialog must be one,
        // or this cast throws ClassCastException.
        adToShow.show((Activity) context, createRewardCallback(context, textView, likeButton));
    }

    public static Bitmap loadFacebookPhoto(String str, Context context) {
        try {
            // Decodes the file found by findFacebookPhotoPath and returns null when the lookup or
            // the decoding fails.
            return BitmapFactory.decodeFile(findFacebookPhotoPath(str, context));
        } catch (Exception unused) {
            return null;
        }
    }

    public static Point getFloatingButtonPosition(Context context) {
        // A coordinate that was never saved comes back as -1, which tells it apart from a stored
        // position such as 0.
        return new Point(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("floating_button_x", -1), PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt("floating_button_y", -1));
    }

    public static void putBooleanPref(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isWaitingForFacebook(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("is_wait_for_facebook", false);
    }

    /**
     * Only the app's photos folder is checked, for "fb-" + str + ".jpg". Unlike
     * findWhatsappPhotoPath, there is no public-folder fallback.
     */
    public static String findFacebookPhotoPath(String str, Context context) {
        try {
            File file = new File(context.getExternalFilesDir("/photos/"), "fb-" + str + ".jpg");
            if (file.exists()) return file.getPath();
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getClipboardText(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        }
        android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = clipboardManager.getPrimaryClip();
        if (primaryClip == null) {
            return "";
        }
        CharSequence text = primaryClip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    public static Bitmap loadInstagramPhoto(String str, Context context) {
        try {
            // Decodes the file found by findInstagramPhotoPath and returns null when the lookup or
            // the decoding fails.
            return BitmapFactory.decodeFile(findInstagramPhotoPath(str, context));
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Checks only photos/instagram-<str>.jpg in the app's folder and returns null when it is
     * absent.
     */
    public static String findInstagramPhotoPath(String str, Context context) {
        try {
            File file = new File(context.getExternalFilesDir("/photos/"), "instagram-" + str + ".jpg");
            if (file.exists()) return file.getPath();
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Matches one fixed account type only, with no fallback to other accounts, and returns "" when
     * the contact has no such raw contact.
     */
    public static String findViberRawContactId(String contactId, Context context) {
        Cursor query = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "account_type= ? AND contact_id=?", new String[]{"com.viber.voip", contactId}, null);
        String rawContactId = query.moveToFirst() ? query.getString(0) : "";
        query.close();
        return rawContactId;
    }

    /**
     * Returns the _id of the raw contact's photo data row, or 0 when it has none. The mimetype
     * string is the contacts provider's photo item type.
     */
    public static int getContactPhotoDataId(int rawContactId, Context context) {
        int photoDataId = 0;
        Cursor query = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"}, "raw_contact_id=? AND mimetype=?", new String[]{String.valueOf(rawContactId), "vnd.android.cursor.item/photo"}, null);
        if (query.moveToFirst()) photoDataId = query.getInt(0);
        query.close();
        return photoDataId;
    }

    public static void putIntPref(String key, int value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntPref(String key, Context context) {
        // The default of -1 lets callers tell an absent key from a stored 0. The reward code
        // clamps it to 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static void saveFloatingButtonPosition(Context context, int x, int y) {
        // Both coordinates go through one editor and one apply, so they are stored as a pair.
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putInt("floating_button_x", x);
        edit.putInt("floating_button_y", y);
        edit.apply();
    }

    public static void saveLatestContactUri(Context context, String uri) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putString("latest_contact_uri", uri);
        edit.apply();
    }

    public static void saveWaitForFacebook(Context context, boolean waiting) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putBoolean("is_wait_for_facebook", waiting);
        edit.apply();
    }

    public static void clearClipboard(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText("");
        } else {
            ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    public static void saveListScrollState(Context context, int scrollState) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putInt("list_scroll_state", scrollState);
        edit.apply();
    }

    /**
     * The number is normalized first so that the name matches files saved under the
     * E.164-without-'+' form. For example, "+1 650-253-0000" looks for
     * photos/viber-16502530000.jpg.
     */
    public static String findViberPhotoPath(Context context, String phoneNumber) {
        String normalizedNumber = normalizePhoneNumber(phoneNumber, context);
        try {
            File file = new File(context.getExternalFilesDir("/photos/"), "viber-" + normalizedNumber + ".jpg");
            if (file.exists()) return file.getPath();
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public static void savePendingShare(Context context, boolean waiting, String phoneNumber) {
        // The waiting flag and the number are written in a single apply, so they are stored
        // together.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        edit.putBoolean("is_wait_for_share", waiting);
        edit.putString("latest_phone_number", phoneNumber);
        edit.apply();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        // The toast is centred vertically instead of shown at its default position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Moves the old public "SetContactPhoto" folder to the photos folder that the other methods
     * read and write. The move happens only when the old folder exists and the new one does not,
     * so an existing photos folder is never replaced. Afterwards the photos folder is created if
     * it is still missing.
     */
    public static void migratePhotoDirectory(Context context) {
        try {
            File oldDirectory = Environment.getExternalStoragePublicDirectory("/SetContactPhoto/");
            File file = new File(context.getExternalFilesDir(""), "/photos/");
            if (oldDirectory.exists() && oldDirectory.isDirectory() && !file.exists())
                oldDirectory.renameTo(file);
            if (!file.exists()) file.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
