/*
 * Drives SplashActivity under Robolectric, with TestPhone answering the permission requests and
 * overlay settings screens the activity starts, and checks when the gate lets the user through to
 * ListActivity. Permissions granted up front open the list after a 300 ms delay. Otherwise each
 * switch asks for its own permission, and OK shows a toast until every switch is on. A permission
 * refused twice brings up a settings dialog instead of another request.
 */
package net.quamerex.setcontactphoto;

import android.Manifest;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The permission gate.
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void allGrantedOpensTheListAfter300ms() {
        // Granting both permissions and the overlay before setup leaves nothing to ask, so the
        // activity goes straight on to open the list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 300 ms, the delay after which the list is expected to open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(activity.getExternalFilesDir(""), "photos").isDirectory());
    }

    @Test
    public void switchesAskForTheirPermissionAndOkWaitsForAll() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Refuses the storage request the activity makes at start, so the test begins with nothing
        // granted.
        TestPhone.answer(activity, false);
        CompoundButton contacts = activity.findViewById(R.id.swc1);
        assertFalse(contacts.isChecked());
        assertFalse(contacts.getText().toString().isEmpty());

        contacts.performClick();
        TestPhone.answer(activity, true);
        assertTrue(contacts.isChecked());
        // With two switches still off, OK only shows a toast and the activity stays open.
        activity.findViewById(R.id.btnPermissionOk).performClick();
        assertEquals(activity.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.swc2).performClick();
        TestPhone.answer(activity, true);
        activity.findViewById(R.id.swc3).performClick();
        TestPhone.answer(activity, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Once all three switches are on, the grant is stored in the permissions_granted_v2
        // preference before the list opens.
        assertTrue(ContactPhotoHelper.getBooleanPref("permissions_granted_v2", activity));
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAnswerToTheStartsRequestTurnsItsSwitchOn() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start asks for storage, and for nothing else while that request is open.
        TestPhone.answer(activity, true);
        assertTrue(((CompoundButton) activity.findViewById(R.id.swc2)).isChecked());
    }

    @Test
    public void aSecondRefusalShowsTheSettingsDialogWithoutAskingAgain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestPhone.answer(activity, false);
        CompoundButton contacts = activity.findViewById(R.id.swc1);
        contacts.performClick();
        // On this first refusal TestPhone flips the contacts rationale flag from false to true, so
        // the app may explain and ask again.
        TestPhone.answer(activity, false);
        // Refused a second time, for good: the settings dialog shows and nothing is asked again.
        contacts.performClick();
        // The click asks once more, so one request is answered. Refusing it flips the flag back to
        // false, and the test then expects the settings dialog.
        assertEquals(1, TestPhone.answer(activity, false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
