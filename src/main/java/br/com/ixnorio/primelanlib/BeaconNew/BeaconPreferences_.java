/*
 * Typed access to a private SharedPreferences file that holds the seen-campaigns JSON.
 * jsonCampanhasVistas reads it with the "[]" default, and edit returns an editor for writes.
 */
package br.com.ixnorio.primelanlib.BeaconNew;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class BeaconPreferences_ extends SharedPreferencesHelper {
    public BeaconPreferences_(Context context_) {
        // The file name depends on the Context class: a context of class x.Svc in its own package
        // uses "x.Svc_BeaconPreferences", so contexts of different classes read different files.
        super(context_.getSharedPreferences((getLocalClassName(context_)+ "_BeaconPreferences"), Context.MODE_PRIVATE));
    }

    public BeaconPreferencesEditor_ edit() {
        return new BeaconPreferencesEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(android.content.Context context_) {
        final String packageName_ = context_.getPackageName();
        final String className_ = context_.getClass().getName();
        final int packageNameLen_ = packageName_.length();
        // Strips the package and its dot only when the class name starts with both. Package "a.b"
        // with class "a.b.x.Svc" gives "x.Svc", while "a.bc.Svc" stays whole.
        return className_.startsWith(packageName_) && className_.length() > packageNameLen_ && className_.charAt(packageNameLen_) == '.' ? className_.substring(packageNameLen_ + 1) : className_;
    }

    public StringPrefField jsonCampanhasVistas() {
        return stringField("jsonCampanhasVistas", "[]");
    }

    public static final class BeaconPreferencesEditor_ extends EditorHelper<BeaconPreferencesEditor_> {
        BeaconPreferencesEditor_(SharedPreferences preferences_) {
            super(preferences_);
        }

        public StringPrefEditorField<BeaconPreferencesEditor_> jsonCampanhasVistas() {
            return stringField("jsonCampanhasVistas");
        }
    }
}
