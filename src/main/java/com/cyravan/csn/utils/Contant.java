/*
 * Collects app-wide constants: intent extra keys, broadcast action names, download folder names,
 * server addresses, file extensions and the default menu index. Other classes read these values
 * directly, so each string must stay unique within its group for intents to be told apart.
 */
package com.cyravan.csn.utils;

public class Contant {

	public static final String[] FAKE_USERS = new String[] { "demo.account1", "demo.account2",
		"demo.account3" };
	public static final CharSequence FAKE_PASSWORD = "PASSWORD_PLACEHOLDER";

	public static final int REQUEST_CODE_LOGIN = 1000;

	public static final String PENDING_DOWNLOAD = "PENDING_DOWNLOAD";
	public static final String STATUS_STOP = "STATUS_STOP";
	/**
	 * Holds the same value as the default folder constant in AppSetting.
	 */
	public static final String DOWNLOAD_FOLDER = "ChiaSeNhac";
	public static final String DOWNLOAD_VIDEO_FOLDER = "ChiaSeNhacVideo";

	public static final String CSN_URL = "http://chiasenhac.com";

	public static final String REST_API_ROOT_URL = "http://rest.example/api-new/rest/";
	/**
	 * Built from REST_API_ROOT_URL, so changing the root moves this endpoint too.
	 */
	public static final String GET_QUALITIES_URL = REST_API_ROOT_URL + "music/qualities";

	public static final String SEARCH_URL = "http://search.chiasenhac.com/search.php";
	public static final String URL_LOGIN = "https://chiasenhac.com/login.php";

	/**
	 * Each key's value equals its own name, which keeps the extras distinct across intents.
	 */
	public static final String EXTRA_CATEGORIES = "EXTRA_CATEGORIES";
	public static final String EXTRA_DURATION = "EXTRA_DURATION";
	public static final String EXTRA_PAGE = "EXTRA_PAGE";
	public static final String EXTRA_MENU_ITEM = "EXTRA_MENU_ITEM";
	public static final String EXTRA_ALBUM_LIST = "EXTRA_ALBUM_LIST";
	public static final String EXTRA_LIST_BXH = "EXTRA_LIST_BXH";
	public static final String EXTRA_PLAYING_MUSIC = "EXTRA_PLAYING_MUSIC";
	public static final String EXTRA_SEEK_POSITION = "EXTRA_SEEK_POSITION";
	public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
	public static final String EXTRA_PLAYING = "EXTRA_PLAYING";
	public static final String EXTRA_LOADING_POSITION = "EXTRA_LOADING_POSITION";
	public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
	public static final String EXTRA_STATE = "EXTRA_STATE";
	public static final String EXTRA_LINK = "EXTRA_LINK";
	public static final String EXTRA_ALBUM = "EXTRA_ALBUM";
	public static final String EXTRA_QUALITY = "EXTRA_QUALITY";
	public static final String EXTRA_PLAYING_QUALITY = "EXTRA_PLAYING_QUALITY";
	public static final String EXTRA_PLAYING_POSITION = "EXTRA_PLAYING_POSITION";

	public static final String PENDING_ACTION = "PENDING_ACTION";

	/**
	 * Action names follow the same rule as the extras: each value repeats its name.
	 */
	public static final String ACTION_UPDATE_TIMER = "ACTION_UPDATE_TIMER";
	public static final String ACTION_CHANGE_MENU_ITEM = "ACTION_CHANGE_MENU_ITEM";
	public static final String ACTION_PLAYLIST_SELECTED = "ACTION_PLAYLIST_SELECTED";
	public static final String ACTION_CHANGE_PLAYING_MUSIC = "ACTION_CHANGE_PLAYING_MUSIC";
	public static final String ACTION_FEEDBACK_FROM_SERVICE = "ACTION_FEEDBACK_FROM_SERVICE";
	public static final String ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST = "ACTION_UPDATE_PLAYING_MUSIC_ON_PLAYLIST";
	public static final String ACTION_HIDE_PLAYER = "ACTION_HIDE_PLAYER";
	public static final String ACTION_SHOW_PLAYER = "ACTION_SHOW_PLAYER";
	public static final String ACTION_CHANGE_SHUFFLE_REPEAT = "ACTION_CHANGE_SHUFFLE_REPEAT";

	/**
	 * Each extension appears only in lower and upper case; mixed forms such as .Mp3 are not
	 * listed.
	 */
	public static final String[] MUSIC_FILE_EXTENTION = new String[] { ".mp3", ".MP3", ".FLAC", ".flac", ".M4A",
		".m4a" };
	public static final String[] VIDEO_FILE_EXTENTION = new String[] { ".mp4" };

	/**
	 * Index into the flattened menu list from AssetsUtils, used when no valid item has been saved;
	 * it must be below that list's size.
	 */
	public static final int DEFAULT_MENU_ITEM = 5;

}
