/*
 * Supplies localization settings: the language version kept in SPreferences, plus a fixed
 * application id and localization file name.
 */
package com.melretia.common;

import android.content.Context;

import com.zendeto.androidlelibrary.config.SPreferences;

public final class LanguageUtils {
    public static final  int getLocalizationVersion(Context context){
        return SPreferences.getLanguageVersion(context);
    }

    public static final String getAPPId()
    {
        return "Application_7301";
    }

    public static final String getLanguageFile()
    {
        return "frigoglass_qc_localization.json";
    }
}
