package net.quamerex.setcontactphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The floating bar and the screenshot it starts.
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

    // Answers the capture request, then lets the timer run and the capture thread finish the activity.
    private static void capture(ScreenCaptureImageActivity activity, int resultCode, Intent data) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedCaptureShowsTheErrorAndFinishes() throws Exception {
        ActivityController<ScreenCaptureImageActivity> controller = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup();
        capture(controller.get(), Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        // Destroyed, the activity ends its capture thread.
        Thread thread = ((Handler) ReflectionHelpers.getField(controller.get(), "handler")).getLooper().getThread();
        controller.destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aCaptureWithoutANewFrameLeavesAnEarlierScreenshotUnused() throws Exception {
        File earlier = new File(context.getExternalFilesDir(null), "screenshots/screenshoot.jpg");
        earlier.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(earlier)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ScreenCaptureImageActivity activity = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup().get();
        // A granted projection, into which the host draws no frame.
        Binder projection = new Binder();
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        capture(activity, Activity.RESULT_OK, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection));
        assertFalse(new File(context.getExternalFilesDir("/photos/"), "0.jpg").exists());
        assertEquals(context.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
    }
}
