package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher under Robolectric, doing the phone's part: a Contacts provider
 * with two contacts, and the user turning on each permission switch, granting what the app asks
 * for. It follows the started activities to the contact list and prints what it lists.
 * Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        TestPhone.registerContacts();
        TestPhone.addContact("Ayşe Yılmaz", "05321234567", "com.google", true);
        TestPhone.addContact("Mehmet Demir", "05339876543", "vnd.sec.contact.phone", true);

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestPhone.answer(activity, true);
        // The permission screen: the user turns on each switch that is off.
        for (int i = 1; i <= 3; i++) {
            SwitchCompat swc = activity.findViewById(activity.getResources().getIdentifier("swc" + i, "id", activity.getPackageName()));
            if (swc != null && !swc.isChecked()) swc.performClick();
            TestPhone.answer(activity, true);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent next = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(ListActivity.class, next).setup().get();
        ListView list = activity.findViewById(R.id.lvContacts);
        System.out.println(activity.getClass().getSimpleName() + " lists " + list.getCount() + " contacts:");
        for (int i = 0; i < list.getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            System.out.println("  " + row.getText());
        }
    }
}
