package net.quamerex.setcontactphoto;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Robolectric's Environment creates each public directory it is asked for, and resolves an
 * absolute name such as "/WhatsApp/..." against the machine's root. A device only joins the name
 * to its external storage, as this does (set in robolectric.properties).
 */
@Implements(Environment.class)
public class DeviceEnvironmentShadow extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(ShadowEnvironment.getExternalStoragePublicDirectory(null), type == null ? "" : type);
    }
}
