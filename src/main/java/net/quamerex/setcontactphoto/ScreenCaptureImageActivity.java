/*
 * Captures one screenshot through a MediaProjection and hands it to ContactPhotoHelper as the
 * photo for the last stored phone number, then opens DetailActivity for the last stored contact
 * URI. onCreate asks for capture consent and starts a background looper whose handler runs the
 * display and image callbacks, the restarts and the save step. onActivityResult builds the
 * projection, the output path and the first capture, then schedules saveCapturedPhoto three
 * seconds later. startCapture pairs an ImageReader with a virtual display of the current screen
 * size, and ImageAvailableListener writes a frame as JPEG and sets imageSaved, which
 * saveCapturedPhoto checks before using the file. Rotation changes rebuild the capture, and the
 * projection's stop callback tears it down.
 */
package net.quamerex.setcontactphoto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenCaptureImageActivity extends Activity {

    private static final String logTag = ScreenCaptureImageActivity.class.getName();
    /**
     * Static, so it is shared by every instance of this activity; set in onActivityResult and
     * stopped in saveCapturedPhoto.
     */
    private static MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private ImageReader imageReader;
    private String screenshotPath;
    /**
     * Bound to the looper thread started in onCreate and null until that thread runs; the virtual
     * display, image listener, stop callback, restarts and save step all run through it.
     */
    private Handler handler;
    /**
     * Set only after the JPEG is written; it stops further frames from being saved and gates the
     * success branch of saveCapturedPhoto.
     */
    private boolean imageSaved = false;
    private VirtualDisplay virtualDisplay;
    private Display display;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    private static String screenshotDir;

    private OrientationListener orientationListener;
    /**
     * Starts at 0, so the first orientation event on a display with another rotation triggers a
     * rebuild.
     */
    private int lastRotation;
    /**
     * Counts every onImageAvailable call in either branch; calls 0 and 1 only schedule a restart.
     */
    private int frameCount = 0;

    // Synchronized: the capture thread's restarts and the orientation listener's rebuild run one at
    // a time.
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private synchronized void startCapture() {
        try {
            // A restart lets go of the previous reader and display first.
            if (this.virtualDisplay != null) this.virtualDisplay.release();
            if (this.imageReader != null) this.imageReader.close();
            Point screenSizePoint = new Point();
            // Read on every start, so after a rotation the sides swap, for example 1080x2400
            // becoming 2400x1080.
            this.display.getSize(screenSizePoint);
            this.screenWidth = screenSizePoint.x;
            this.screenHeight = screenSizePoint.y;

            // With maxImages 1 the reader holds a single image, which the listener must close
            // before another can be acquired.
            this.imageReader = ImageReader.newInstance(this.screenWidth, this.screenHeight, PixelFormat.RGBA_8888, 1);
            // Frames are drawn into the reader's surface, and display callbacks arrive on the
            // background handler.
            this.virtualDisplay = mediaProjection.createVirtualDisplay("screencap",
                    this.screenWidth,
                    this.screenHeight,
                    this.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    this.imageReader.getSurface(), null, this.handler);

            this.imageReader.setOnImageAvailableListener(new ImageAvailableListener(), this.handler);
        } catch (Exception ex) {
            // A failure here keeps whatever reader and display fields were already set and only
            // shows a toast; nothing retries.
            ex.printStackTrace();
            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    // taking request for screenshot
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private void requestCapturePermission() {
        // Request code 100 is the one onActivityResult matches.
        startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 100);
    }

    // check photo saved correctly and than open the contact setting page with settings
    private void saveCapturedPhoto() {
        // Posted to the background handler, so it runs after any capture callback already queued
        // there.
        this.handler.post(new Runnable() {

            @RequiresApi(api = VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                try {
                    if (ScreenCaptureImageActivity.mediaProjection != null) {
                        // Stopping fires ProjectionStopCallback.onStop when it was registered,
                        // which posts its teardown to this same handler.
                        ScreenCaptureImageActivity.mediaProjection.stop();
                    }
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // "0" is used when no number has been stored.
                    String latestPhoneNumber = sharedPreferences.getString("latest_phone_number", "0");
                    Bitmap bm = null;
                    try {
                        bm = BitmapFactory.decodeFile(ScreenCaptureImageActivity.this.screenshotPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // decodeFile yields null when the file is missing or unreadable, which ends in
                    // the error toast, as does a file that this capture did not write.
                    if (!imageSaved || bm == null || !ContactPhotoHelper.saveBitmapToPhotos(bm, latestPhoneNumber, ScreenCaptureImageActivity.this)) {
                        ContactPhotoHelper.showToast(ScreenCaptureImageActivity.this, R.string.error_occurred, Toast.LENGTH_LONG);
                    } else {
                        Context context = getApplicationContext();
                        Intent i = new Intent(context, DetailActivity.class);
                        // With no stored URI the empty string yields an empty Uri as the intent
                        // data.
                        Uri contact = Uri.parse(sharedPreferences.getString("latest_contact_uri", ""));
                        i.setData(contact);
                        // NEW_TASK is needed because the start comes from the application context;
                        // CLEAR_TOP with SINGLE_TOP reuses a DetailActivity already on the stack
                        // instead of stacking a new one.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }

                // Reached on every path, success, error toast or caught exception.
                ScreenCaptureImageActivity.this.finish();
            }
        });
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            try {
                // A declined consent gives a null projection here, so setup is skipped and only
                // the delayed save below runs.
                mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
                if (mediaProjection != null) {
                    File externalFilesDir = this.getExternalFilesDir(null);
                    if (externalFilesDir == null) {
                        Log.e(logTag, "failed to create file storage directory, getExternalFilesDir is null.");
                        // Returning skips the delayed save, so this call is the one that finishes
                        // the activity, with the error toast since no frame was saved.
                        saveCapturedPhoto();
                        return;
                    }
                    // Gives <external files dir>/screenshots/, with the file written later as
                    // screenshoot.jpg inside it.
                    screenshotDir = externalFilesDir.getAbsolutePath() + "/screenshots/";
                    File file = new File(screenshotDir);
                    boolean success = true;
                    if (!file.exists()) {
                        // mkdirs runs only when the directory is missing; an existing directory
                        // keeps success true.
                        success = file.mkdirs();
                    }

                    if (success) {

                        this.screenshotPath = screenshotDir + "screenshoot.jpg";
                        this.densityDpi = this.getResources().getDisplayMetrics().densityDpi;
                        //noinspection deprecation
                        this.display = this.getWindowManager().getDefaultDisplay();

                        this.startCapture();
                        orientationListener = new OrientationListener(this);
                        if (orientationListener.canDetectOrientation()) {
                            orientationListener.enable();
                        }

                        // Registered on the background handler so onStop can post teardown there.
                        mediaProjection.registerCallback(new ProjectionStopCallback(), this.handler);
                    } else {
                        Log.e(logTag, "failed to create file storage directory.");
                        saveCapturedPhoto();
                        return;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }

            // after 3 seconds, process whatever was captured and finish
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Posted on the main looper. It runs after a declined request or a caught
                    // setup error too; the early returns above call saveCapturedPhoto themselves.
                    ScreenCaptureImageActivity.this.saveCapturedPhoto();
                }
            }, 3000L);
        }
    }

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ScreenCapture", "created");
        super.onCreate(savedInstanceState);

        try {
            this.projectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The consent dialog answers later through onActivityResult; the handler thread below
            // is normally running by then.
            this.requestCapturePermission();

            (new Thread() {
                public void run() {
                    // Looper.prepare must run before new Handler() so the handler binds to this
                    // thread; Looper.loop then blocks until onDestroy quits it.
                    Looper.prepare();
                    ScreenCaptureImageActivity.this.handler = new Handler();
                    Looper.loop();
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();

            Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
        }

    }

    // The capture thread's looper ends with the activity.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quitSafely runs messages already due and drops later ones, such as a pending one-second
        // restart.
        if (this.handler != null) this.handler.getLooper().quitSafely();
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private class ProjectionStopCallback extends MediaProjection.Callback {

        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            // Teardown runs on the background handler: the listener is detached so no further
            // frames are saved or restarted, and the callback removes itself.
            ScreenCaptureImageActivity.this.handler.post(new Runnable() {
                public void run() {
                    try {
                        if (ScreenCaptureImageActivity.this.virtualDisplay != null) {
                            ScreenCaptureImageActivity.this.virtualDisplay.release();
                        }

                        if (ScreenCaptureImageActivity.this.imageReader != null) {
                            ScreenCaptureImageActivity.this.imageReader.setOnImageAvailableListener(null, null);
                        }

                        if (orientationListener != null)
                            orientationListener.disable();
                        ScreenCaptureImageActivity.mediaProjection.unregisterCallback(ProjectionStopCallback.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }
    }

    @RequiresApi(api = VERSION_CODES.KITKAT)
    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            // the first frames are skipped and capture is restarted instead
            if (frameCount > 1 && !imageSaved) {
                Image image = null;
                Bitmap bitmap = null;
                FileOutputStream fos = null;
                try {
                    // acquireLatestImage discards older queued frames and returns null when none
                    // is ready, which skips the write but still reaches saveCapturedPhoto.
                    image = reader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        Image.Plane planeColor = planes[0];
                        ByteBuffer buffer = planeColor.getBuffer();
                        int pixelStride = planeColor.getPixelStride();
                        int rowStride = planeColor.getRowStride();
                        // Each row may hold padding beyond the visible pixels, so the bitmap is
                        // widened to match the buffer; with width 1080, pixelStride 4 and
                        // rowStride 4352, rowPadding is 32 bytes and the bitmap is 1088 pixels
                        // wide, leaving 8 extra columns on the right of the JPEG.
                        int rowPadding = rowStride - pixelStride * ScreenCaptureImageActivity.this.screenWidth;
                        bitmap = Bitmap.createBitmap(ScreenCaptureImageActivity.this.screenWidth + rowPadding / pixelStride, ScreenCaptureImageActivity.this.screenHeight, Bitmap.Config.ARGB_8888);

                        // copyPixelsFromBuffer needs the bitmap size to match the buffer layout,
                        // which the widened width provides.
                        bitmap.copyPixelsFromBuffer(buffer);
                        fos = new FileOutputStream(ScreenCaptureImageActivity.this.screenshotPath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        imageSaved = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (image != null) {
                        image.close();
                    }
                }
                // Called whether or not the write succeeded; imageSaved tells saveCapturedPhoto
                // which outcome occurred.
                saveCapturedPhoto();
            } else {
                // Taken for the first two frames and for every frame after imageSaved is set; each
                // schedules a rebuild of reader and display one second later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture();
                    }
                }, 1000);
            }
            frameCount++;
        }
    }

    // restart the capture when the display rotation changes
    private class OrientationListener extends OrientationEventListener {
        OrientationListener(Context context) {
            super(context);
        }

        @RequiresApi(api = VERSION_CODES.LOLLIPOP)
        @Override
        public void onOrientationChanged(int orientation) {
            // Sensor angles change constantly, so only a change in the display's own rotation
            // leads to a rebuild.
            int rotation = display.getRotation();
            if (rotation != lastRotation) {
                lastRotation = rotation;
                try {
                    // startCapture lets go of the old display and reader first, so frames sized
                    // for the old orientation are not read with the new width.
                    startCapture();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
