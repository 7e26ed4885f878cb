/*
 * Stores the chosen language code in the default SharedPreferences under "language" and applies it
 * to a Context's resources. The activities above write and read the code; changeAppLanguage maps
 * it through getLocale and updates the resource configuration. An empty code leaves the
 * configuration untouched.
 */
package com.norribex.meterboxprobes.rightfragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class Store {

	public static void setLanguageLocal(Context context,String language){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("language", language);
		// commit writes synchronously, so a getLanguageLocal call right after sees the new value.
		editor.commit();
	}
	
	public static String getLanguageLocal(Context context){
		// Returns "" when nothing has been saved yet, which changeAppLanguage treats as "keep the
		// current locale".
		return PreferenceManager.getDefaultSharedPreferences(context).getString("language", "");
	}
	
	public static void changeAppLanguage(Context context) {
		String language = getLanguageLocal(context);
		if (language!=null&&!"".equals(language)) {
			Locale locale = getLocale(language);
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Configuration config = resources.getConfiguration();
			// On API 24 and later, the locale list is also set.
			config.setLocale(locale);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				config.setLocales(new LocaleList(locale));
				context.createConfigurationContext(config);
			}
			Locale.setDefault(locale);
			// Locale.setDefault changes the JVM default used for formatting, while
			// updateConfiguration applies the locale to this context's Resources.
			resources.updateConfiguration(config, dm);
		}
	}
	
	public static Locale getLocale(String language){
		Locale locale;
		// Codes other than these two, "en" included, map to Locale.ENGLISH.
		if (language.equals("zh_rCN")) {
			locale = Locale.SIMPLIFIED_CHINESE;
		}else if (language.equals("fr-rFR")) {
			locale = Locale.FRANCE;
		}else{
			locale = Locale.ENGLISH;
		}
		return locale;
	}
}
