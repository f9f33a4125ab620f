/*
 * Startup screen that makes sure runtime permissions are in place before opening ListActivity. On
 * API 23 and up it checks write contacts, external storage and drawing over other apps. If all are
 * allowed it forwards after a short delay; otherwise it shows a permission screen with one switch
 * and icon per map entry, found by names such as swc1 and iv1. Switch listeners record the touched
 * entry in selectedIndex and pendingPermission, which the permission and activity result callbacks
 * read back to update that switch. A per-tag preference marks permissions already requested, which
 * separates asking again from sending the user to settings.
 */
package net.quamerex.setcontactphoto;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Hashtable;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate before loadPermissionViews reads permission and group info from it.
     */
    PackageManager packageManager;

    /**
     * Maps a tag to a permission name. The tag is the suffix of both the view ids and the asked
     * preference key.
     */
    Hashtable<Integer, String> permissionMap = new Hashtable<>();

    /**
     * Non-null from the start, so the equals call in onActivityResult works before any switch has
     * been touched.
     */
    String pendingPermission = "";
    int selectedIndex;

    /**
     * Uses request code 1 and marks the tag as asked, so a later denial without rationale makes
     * checkPermissionState return 2.
     */
    private void requestPermission(String permission, int tag) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        ContactPhotoHelper.putBooleanPref("permissions_asked_v2_"+String.valueOf(tag), true, this);
    }

    /**
     * Acts only on API 23 and up when overlays are not yet allowed. The result comes back to
     * onActivityResult under request code 3.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDraw = Settings.canDrawOverlays(this);

            if (!canDraw) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                ContactPhotoHelper.showToast(getApplicationContext(), R.string.enable_drawing_other_apps, Toast.LENGTH_LONG);
                startActivityForResult(intent, 3);
            }
        }
    }

    /**
     * Stops at the first switch that is off. So the granted flag is written and the list screen
     * opened only when every map entry is on; showToast decides whether that stop shows a toast.
     */
    private void checkAllPermissionsGranted(boolean showToast) {
        for (Map.Entry<Integer, String> entry : permissionMap.entrySet()) {
            SwitchCompat swc = getPermissionSwitch(entry.getKey());

            if (!swc.isChecked()) {
                if (showToast)
                    Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ContactPhotoHelper.putBooleanPref("permissions_granted_v2", true, getApplicationContext());
        startListActivity();
    }

    /**
     * Does nothing below API 23. Each switch is labelled with its permission group's label and
     * icon when the permission has a group, else with the permission's own, both loaded from the
     * system package. If a lookup fails, the raw permission name stays as the label and no icon is
     * set.
     */
    private void loadPermissionViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (Map.Entry<Integer, String> entry : permissionMap.entrySet()) {
                try {
                    SwitchCompat swc = findViewById(getViewId("swc", entry.getKey()));
                    ImageView iv = findViewById(getViewId("iv", entry.getKey()));

                    String permissionText = entry.getValue();
                    Drawable drawableIcon = null;

                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(entry.getValue(), 0);

                        String permissionGroup = permissionInfo.group;
                        try {
                            if (permissionGroup != null) {
                                PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);

                                drawableIcon = packageManager.getResourcesForApplication("android").getDrawable(groupInfo.icon, getTheme());
                                permissionText = groupInfo.loadLabel(packageManager).toString();
                            } else {
                                permissionText = permissionInfo.loadLabel(packageManager).toString();
                                drawableIcon = packageManager.getResourcesForApplication("android").getDrawable(permissionInfo.icon, getTheme());
                            }
                        } catch (Exception e) {}

                        try {
                            // Capitalizes the first letter, so "contacts" becomes "Contacts". An
                            // empty label throws here and is kept as it is.
                            permissionText = permissionText.substring(0,1).toUpperCase() + permissionText.substring(1);
                        } catch (Exception e) {}
                    } catch (Exception e) {}

                    if (drawableIcon != null)
                        iv.setImageDrawable(drawableIcon);

                    swc.setText(permissionText);
                    // The tag lets the listener and onRequestPermissionsResult map a switch back
                    // to its entry.
                    swc.setTag(entry.getKey());

                    // A switch starts on only when the permission state is 0 (granted); the overlay
                    // switch only when drawing over other apps is allowed.
                    boolean checked = true;

                    if (entry.getValue().equals(Manifest.permission.SYSTEM_ALERT_WINDOW) ? !canDrawOverlays() : checkPermissionState(this, entry.getValue(), entry.getKey()) != 0)
                        checked = false;

                    swc.setChecked(checked);

                    // Only turning a switch on acts. For state 1 or 2 the switch is first put back
                    // off, which calls this listener again with false and so does nothing, and
                    // then the request or the settings dialog follows. For state 0 it stays on.
                    // The overlay switch stays on until onActivityResult sets its real value.
                    swc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedIndex = Integer.parseInt(buttonView.getTag().toString());
                                pendingPermission = permissionMap.get(selectedIndex);

                                if (pendingPermission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                                    if (!canDrawOverlays()) {
                                        requestOverlayPermission();
                                    }
                                } else {
                                    int permissionState = checkPermissionState(SplashActivity.this, pendingPermission, selectedIndex);

                                    if (permissionState == 1) {
                                        swc.setChecked(false);
                                        requestPermission(pendingPermission, selectedIndex);
                                    } else  if (permissionState == 2) {
                                        swc.setChecked(false);
                                        showSettingsDialog();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 0: granted, 1: not granted yet, 2: asked before and no rationale is shown, so it has to be enabled in the settings
    public static int checkPermissionState(Activity act, String permission, int tag) {
        // Besides reporting, this also issues a permission request whenever no rationale is due and
        // none was recorded for the tag, including during the check in onCreate.
        if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(act, permission);
            boolean asked = ContactPhotoHelper.getBooleanPref("permissions_asked_v2_"+String.valueOf(tag), act);

            if (!shouldProvideRationale && !asked) {
                ActivityCompat.requestPermissions(act, new String[]{permission}, 1);
            }

            // For example, asked with no rationale gives 2, and asked with a rationale gives 1.
            // Never asked with no rationale sends a request and gives 1.
            if (asked && !ActivityCompat.shouldShowRequestPermissionRationale(act, permission))
                return 2;

            return 1;
        }

        return 0;
    }

    /**
     * Looks up an id by resource name, so ("swc", 2) resolves the view named swc2. getIdentifier
     * returns 0 when no such id exists.
     */
    private int getViewId(String type, int id) {
        return getResources().getIdentifier(type+String.valueOf(id), "id",  getPackageName());
    }

    private SwitchCompat getPermissionSwitch(int id) {
        return findViewById(getViewId("swc", id));
    }

    /**
     * Reports false below API 23, where the overlay setting is not checked.
     */
    private boolean canDrawOverlays() {
        boolean canDraw = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }

        return canDraw;
    }

    private void startListActivity() {
        // Runs 300 ms later on the current thread's looper. The photo directory is migrated before
        // ListActivity starts, and finish removes this screen from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ContactPhotoHelper.migratePhotoDirectory(SplashActivity.this);

                Intent intent = new Intent(SplashActivity.this, ListActivity.class);
                startActivity(intent);

                finish();
            }
        }, 300);
    }

    /**
     * Opens this app's system details page with request code 3, the same code as the overlay
     * screen. onActivityResult re-checks only when the pending permission is the overlay one.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.required_permissions).setMessage(R.string.allow_required_permissions_in_settings).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 3);
            }
        }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets the switch to the actual overlay state, then tries to move on, with a toast if any
        // switch is still off.
        if (requestCode == 3 && pendingPermission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            getPermissionSwitch(selectedIndex).setChecked(canDrawOverlays());
            checkAllPermissionsGranted(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        packageManager = getPackageManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionMap.put(1, Manifest.permission.WRITE_CONTACTS);
            permissionMap.put(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // The loop covers only contacts and storage, because the overlay entry is added to the
            // map later. Each check can also send a request for a permission never asked before.
            boolean granted = canDrawOverlays();

            for (Map.Entry<Integer, String> entry : permissionMap.entrySet()) {
                if (checkPermissionState(this, entry.getValue(), entry.getKey()) != 0) {
                    granted = false;
                    break;
                }
            }

            if (granted) {
                setContentView(R.layout.activity_splash);
                startListActivity();
            } else {
                setContentView(R.layout.activity_permission);
                Button btnPermissionOk = findViewById(R.id.btnPermissionOk);

                btnPermissionOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAllPermissionsGranted(true);
                    }
                });

                // Added only for the permission screen, so it gets a switch there and counts in
                // checkAllPermissionsGranted.
                permissionMap.put(3, Manifest.permission.SYSTEM_ALERT_WINDOW);

                loadPermissionViews();
            }
        } else {
            // Below API 23 permissions are granted at install, so the app goes straight on.
            setContentView(R.layout.activity_splash);
            startListActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // The switch is found by matching the returned permission name, falling back to the
            // last touched tag. An empty permissions array throws on permissions[0] and is caught,
            // leaving the switches unchanged.
            int key = selectedIndex;
            for (Map.Entry<Integer, String> entry : permissionMap.entrySet())
                if (entry.getValue().equals(permissions[0])) key = entry.getKey();
            SwitchCompat swc = getPermissionSwitch(key);
            // Switched off first, so it ends up on only when the fresh check returns 0.
            swc.setChecked(false);

            int result = checkPermissionState(this, permissions[0], Integer.parseInt(swc.getTag().toString()));

            if (result == 0) {
                swc.setChecked(true);
            } else if (result == 1) {
                Toast.makeText(this, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            } else if (result == 2) {
                showSettingsDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
