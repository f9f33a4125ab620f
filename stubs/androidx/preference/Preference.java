// Stand-in for AndroidX Preference's Preference: an interface that the stand-in ListPreference
// implements; its change listener is the platform's, forwarded to the AndroidX-typed method.
package androidx.preference;

public interface Preference {

    interface OnPreferenceChangeListener extends android.preference.Preference.OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);

        @Override
        default boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
            return onPreferenceChange((Preference) preference, newValue);
        }
    }
}
