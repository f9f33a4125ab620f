/*
 * Shows a small draggable toolbar of three icons drawn over other apps for as long as the service
 * runs. onCreate builds a LinearLayout holding back, screenshot and move icons, places it at the
 * last saved coordinates and attaches it to the WindowManager, and onDestroy detaches it again.
 * The back and screenshot icons each open an activity and then stop the service, which leads to
 * removal of the overlay. Dragging the move icon shifts the window and saves each new position. If
 * attaching fails, the container is set to null so onDestroy skips removal, and a toast asks the
 * user to allow drawing over other apps.
 */
package net.quamerex.setcontactphoto;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FloatingService extends Service {
    /**
     * Root view of the overlay; it is null whenever it was never attached to the window manager.
     */
    private LinearLayout container;
    private WindowManager windowManager;
    /**
     * Tells taps apart from drags on the move icon.
     */
    private GestureDetector gestureDetector;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            int layoutFlag;
            // From API 26 (O), overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used only
            // below that version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            else {
                layoutFlag = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // NOT_FOCUSABLE keeps key input with the app underneath, NOT_TOUCH_MODAL lets touches
            // outside the toolbar reach the windows behind it, and WATCH_OUTSIDE_TOUCH still
            // reports those outside touches.
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // With TOP|LEFT gravity, x and y are offsets from the top-left corner of the screen,
            // which both the drag math and the saved position rely on.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

            gestureDetector = new GestureDetector(this, new TapListener());

            container = new LinearLayout(this);
            LinearLayout.LayoutParams containerParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(containerParams);

            ImageView back = new ImageView(this);
            back.setClickable(true);
            back.setImageResource(R.drawable.ic_back);
            back.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Records that no share is pending before the overlay goes away.
                    ContactPhotoHelper.savePendingShare(getApplicationContext(), false, "0");
                    // Stopping the service runs onDestroy, which removes the overlay.
                    stopSelf();
                }
            });
            container.addView(back);

            ImageView screenshotImage = new ImageView(this);
            screenshotImage.setImageResource(R.drawable.ic_ss);
            screenshotImage.setClickable(true);
            screenshotImage.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FloatingService.this, ScreenCaptureImageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf();
                }
            });
            container.addView(screenshotImage);

            ImageView moveButton = new ImageView(this);
            moveButton.setImageResource(R.drawable.ic_move);
            moveButton.setClickable(true);
            moveButton.setOnTouchListener(new ImageView.OnTouchListener() {
                // The window position and raw finger position are captured at ACTION_DOWN, and
                // each move is applied as a delta from them.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A completed single tap is handled here as a click and never reaches the drag
                    // logic below.
                    if (gestureDetector.onTouchEvent(event)) {
                        v.performClick();
                        return true;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = layoutParams.x;
                            initialY = layoutParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Raw screen coordinates are used because the view moves under the
                            // finger. Example: window x=0, finger down at rawX=100 and now at
                            // rawX=160, so x becomes 60.
                            layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            windowManager.updateViewLayout(container, layoutParams);
                            // The position is saved on every move event, so the toolbar reappears
                            // where it was last dropped.
                            ContactPhotoHelper.saveFloatingButtonPosition(getApplicationContext(), layoutParams.x, layoutParams.y);
                            return true;
                    }
                    return false;
                }
            });
            container.addView(moveButton);

            DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
            Point xy = ContactPhotoHelper.getFloatingButtonPosition(getApplicationContext());
            // A negative coordinate means no position was saved. The default is the left edge,
            // 200px above the vertical middle; for a 2000px-high screen, y=800.
            if (xy.x >= 0 && xy.y >= 0) {
                layoutParams.x = xy.x;
                layoutParams.y = xy.y;
            } else {
                layoutParams.x = 0;
                layoutParams.y = (displayMetrics.heightPixels / 2) - 200;
            }

            // This is the step that throws BadTokenException, caught below, when the overlay
            // window cannot be added.
            windowManager.addView(container, layoutParams);
        }
        catch (WindowManager.BadTokenException e) {
            // The view was never attached, so there is nothing to remove later
            container = null;
            ContactPhotoHelper.showToast(getApplicationContext(), R.string.enable_drawing_other_apps, Toast.LENGTH_LONG);
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning true makes the detector report a completed single tap, which the move icon
            // turns into a click.
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips removal when the overlay never got attached in onCreate.
        if (container != null) {
            windowManager.removeView(container);
        }
    }
}
