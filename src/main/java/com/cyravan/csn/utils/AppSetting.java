/*
 * Reads and writes the app's user settings through static calls on one private SharedPreferences
 * file named after the package. Each getter supplies a default for a key that was never stored.
 * Each setter commits its single change synchronously, so the value is on disk before the call
 * returns. getDefaultQuality also asks ConnectivityManager which network is active to choose among
 * the mobile, Wi-Fi and general quality keys.
 */
package com.cyravan.csn.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppSetting {

	// Default download folder
	private static final String ChiaSeNhacFolder = "ChiaSeNhac";

	private static SharedPreferences getSettings(Context context) {
		// Every accessor goes through this, so all keys share one preferences file; changing the
		// name would hide every stored setting.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	private static Editor getEditor(Context context) {
		return getSettings(context).edit();
	}

	public static boolean isShuffle(Context context) {
		return getSettings(context).getBoolean("shuffle", false);
	}

	public static void setShuffle(Context context, boolean shuffle) {
		Editor editor = getEditor(context);
		editor.putBoolean("shuffle", shuffle);
		// commit() blocks until the value is written, and its success result is ignored.
		editor.commit();
	}

	public static int getRepeatMode(Context context) {
		// The key "RepearMode" must keep this spelling to read stored values; -1 means no mode has
		// been saved yet.
		return getSettings(context).getInt("RepearMode", -1);
	}

	public static void setRepeatMode(Context context, int mode) {
		Editor editor = getEditor(context);
		editor.putInt("RepearMode", mode);
		editor.commit();
	}

	/**
	 * The value is stored without a bounds check; the getter returns 0 until a position is saved.
	 */
	public static void setCurrentPosition(Context context, int currentPosition) {
		Editor editor = getEditor(context);
		editor.putInt("position", currentPosition);
		editor.commit();
	}

	public static int getCurrentPosition(Context context) {
		return getSettings(context).getInt("position", 0);
	}

	public static boolean inOnlineMode(Context context) {
		// Online mode stays on until it is set otherwise.
		return getSettings(context).getBoolean("inOnlineMode", true);
	}

	public static void setOnlineMode(Context context, boolean onlineMode) {
		Editor editor = getEditor(context);
		editor.putBoolean("inOnlineMode", onlineMode);
		editor.commit();
	}

	public static int getCurrentMenuItem(Context context) {
		// Falls back to Contant.DEFAULT_MENU_ITEM (5) until a menu item has been saved.
		return getSettings(context).getInt("CurrentMenuItem", Contant.DEFAULT_MENU_ITEM);
	}

	public static void setCurrentMenuItem(Context context, int menuIndex) {
		Editor editor = getEditor(context);
		editor.putInt("CurrentMenuItem", menuIndex);
		editor.commit();
	}

	public static Set<String> getFavoriteMusic(Context context) {
		// Returns a new empty set when nothing has been stored.
		return getSettings(context).getStringSet("FavoriteMusic", new HashSet<String>());
	}

	public static void addFavoriteMusic(Context context, String link) {
		// Copy: the set returned by SharedPreferences must not be modified
		Set<String> music = new HashSet<String>(getFavoriteMusic(context));
		music.add(link);
		Editor editor = getEditor(context);
		// Adding a link that is already present leaves the set unchanged.
		editor.putStringSet("FavoriteMusic", music);
		editor.commit();
	}

	public static void setTempSelectedMenuItem(Context context, int tempItemId) {
		Editor editor = getEditor(context);
		editor.putInt("TempSelectedMenuItem", tempItemId);
		editor.commit();
	}

	public static int getTempSelectedMenuItem(Context context) {
		return getSettings(context).getInt("TempSelectedMenuItem", 0);
	}

	public static void setDownloadDestination(Context context, String path) {
		Editor editor = getEditor(context);
		editor.putString("DownloadDestination", path);
		editor.commit();
	}

	/**
	 * Mobile is checked first, so it wins when both mobile and Wi-Fi report connecting. A network
	 * type that the device lacks counts as not connecting. "DefaultQuality" is used only when
	 * neither is.
	 */
	public static String getDefaultQuality(Context context) {
		String value = null;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
			value = getDefault3gQuality(context);

		} else if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
			value = getDefaultWifiQuality(context);
		} else {
			// setDefaultQuality writes this key; the mobile and Wi-Fi keys are set separately and
			// default to 32kbps and 128kbps.
			value = getSettings(context).getString("DefaultQuality", "128kbps");
		}

		return value;
	}

	public static void setDefaultQuality(Context context, String value) {
		Editor editor = getEditor(context);
		editor.putString("DefaultQuality", value);
		editor.commit();
	}

	public static void setDefault3gQuality(Context context, String value) {
		Editor editor = getEditor(context);
		editor.putString("DefaultQuality3G", value);
		editor.commit();
	}

	public static void setDefaultWifiQuality(Context context, String value) {
		Editor editor = getEditor(context);
		editor.putString("DefaultQualityWifi", value);
		editor.commit();
	}

	public static String getDefaultWifiQuality(Context context) {
		return getSettings(context).getString("DefaultQualityWifi", "128kbps");
	}

	public static String getDefault3gQuality(Context context) {
		return getSettings(context).getString("DefaultQuality3G", "32kbps");
	}

	public static int getDefaultLanguage(Context context) {
		return getSettings(context).getInt("DefaultLanguage", 0);
	}

	public static void setDefaultLanguage(Context context, int language) {
		Editor editor = getEditor(context);
		editor.putInt("DefaultLanguage", language);
		editor.commit();
	}

	public static Locale getDefaultLocale(Context context) {
		int defaultLanguage = getDefaultLanguage(context);

		Locale locale = null;
		// 0 gives Vietnamese (Vietnam) and 1 gives English (US); any other stored value returns
		// null, so callers must handle null. Because the stored default is 0, an unset preference
		// yields vi_VN.
		switch (defaultLanguage) {
		case 0:
			locale = new Locale("vi", "VN");
			break;
		case 1:
			locale = new Locale("en", "US");
			break;
		default:
			break;
		}
		return locale;
	}
}
