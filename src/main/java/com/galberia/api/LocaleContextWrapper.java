package com.galberia.api;

import android.content.Context;
import android.content.res.Configuration;

import com.galberia.app.GalberiaApplication;

import java.util.Locale;

/**
 * Gives a context whose configuration carries the app's chosen language, so each screen shows
 * the resources of that locale.
 */
public class LocaleContextWrapper {

    public static Context wrapWithLocale(Context context) {
        GalberiaApplication app = GalberiaApplication.getAppliation();
        if (app == null) {
            return context;
        }
        Locale locale = new Locale(app.getLocaleLanguage());
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
