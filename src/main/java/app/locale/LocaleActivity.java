/*
 * Applies the language saved in shared preferences to every activity that extends this class.
 * attachBaseContext sets it as the default locale and either wraps the base context in a new
 * configuration or updates the base resources in place, depending on API level.
 * applyOverrideConfiguration also sets it on the override configuration for API 21 to 25.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.StringResources;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // This range overlaps the branch below at API 25, where both paths set the locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            Locale locale = this.getSavedLocale(getApplicationContext());
            overrideConfiguration.setLocale(locale);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context base) {
        Context context = base;
        if (base != null) {
            Locale locale = this.getSavedLocale(base);
            Locale.setDefault(locale);
            // Above API 24 a new configuration context is created; at 24 and lower the shared
            // resources configuration is changed in place.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Configuration configuration = new Configuration(base.getResources().getConfiguration());
                configuration.setLocale(locale);
                context = base.createConfigurationContext(configuration);
            } else {
                Resources resources = base.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        super.attachBaseContext(context);
    }

    /**
     * Reads "languageCode" from the preferences file named by lang_pref_name, falls back to "en"
     * when unset, and also sets the JVM default locale as a side effect.
     */
    public Locale getSavedLocale(final Context base) {
        SharedPreferences sharedPref = base.getSharedPreferences(
                base.getString(StringResources.lang_pref_name), Context.MODE_PRIVATE
        );

        String languageCode = sharedPref.getString("languageCode", "en");
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        return locale;
    }
}
