package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs 7 and 8: the floating bar and the screenshot it starts.
@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // The bar added last.
    private static ViewGroup bar() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        return (ViewGroup) views.get(views.size() - 1);
    }

    private static WindowManager.LayoutParams position() {
        return (WindowManager.LayoutParams) bar().getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void barStartsAtItsPlaceAndADragMovesAndStoresIt() {
        Robolectric.buildService(FloatingService.class).create();
        assertEquals(0, position().x);
        assertEquals(context.getResources().getDisplayMetrics().heightPixels / 2 - 200, position().y);

        View move = bar().getChildAt(2);
        touch(move, MotionEvent.ACTION_DOWN, 100, 100);
        touch(move, MotionEvent.ACTION_MOVE, 160, 130);
        touch(move, MotionEvent.ACTION_UP, 160, 130);
        assertEquals(60, ContactPhotoHelper.getFloatingButtonPosition(context).x);
        assertEquals(context.getResources().getDisplayMetrics().heightPixels / 2 - 170, ContactPhotoHelper.getFloatingButtonPosition(context).y);

        ContactPhotoHelper.saveFloatingButtonPosition(context, 40, 50);
        Robolectric.buildService(FloatingService.class).create();
        assertEquals(40, position().x);
        assertEquals(50, position().y);
    }

    @Test
    public void backBringsTheDetailForwardAndClearsThePendingShare() {
        ContactPhotoHelper.savePendingShare(context, true, "905321234567");
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create();
        bar().getChildAt(0).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ContactPhotoHelper.getBooleanPref("is_wait_for_share", context));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void screenshotStartsTheCapture() {
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create();
        bar().getChildAt(1).performClick();
        assertEquals(ScreenCaptureImageActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void declinedCaptureShowsTheErrorAndFinishes() throws Exception {
        ScreenCaptureImageActivity activity = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The capture thread finishes the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }
}
