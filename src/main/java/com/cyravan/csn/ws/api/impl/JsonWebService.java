/*
 * Fetches the app's online music data by posting a link, as the only form field, to a REST
 * endpoint under URL_PREFIX and parsing the JSON text that HttpUtils.post returns. Track rows from
 * any endpoint are decoded by one shared parser, whose missing-value rule comes from optString.
 * Categories, album details and video clips wrap those rows, while albums and download qualities
 * read their own fields. Login, structured information, both searches and album search throw
 * UnsupportedOperationException. JSON parse errors and anything HttpUtils.post throws propagate to
 * the caller.
 */
package com.cyravan.csn.ws.api.impl;

import android.content.Context;

import com.cyravan.csn.frg.album.AlbumPlaylistFragment;
import com.cyravan.csn.frg.album.RelativedPlaylisFragment;
import com.cyravan.csn.frg.album.SameMusicTypePlaylistFragment;
import com.cyravan.csn.frg.album.SameSingerPlaylistFragment;
import com.cyravan.csn.http.lib.HttpUtils;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.ws.QualityResponse;
import com.cyravan.csn.ws.api.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonWebService implements WebService {
	
	/**
	 * Base for every endpoint; each method appends a path such as audio, albums, hot or links.
	 */
	private static final String URL_PREFIX = "http://music-api.example/api-new/rest/";
	
	private static JsonWebService instance;
	
	/**
	 * Created on the first call and reused afterwards; the class holds no per-request state.
	 */
	public static JsonWebService getInstance(){
		if(instance == null){
			instance = new JsonWebService();
		}
		return instance;
	}
	
	/**
	 * Reads one track row: id defaults to 0, and title, link, type and thumbLink default to an
	 * empty string when absent. Duration, quality and artist default to N/A and also pass through
	 * optString. So a row with title A and a JSON null artist yields title A, artist N/A and
	 * duration N/A.
	 */
	private MusicParcelable parseMusicResponse(JSONObject pJson){
		MusicParcelable musicParcelable = new MusicParcelable();
		musicParcelable.setId(pJson.optInt("id"));
		musicParcelable.setTitle(pJson.optString("title"));
		musicParcelable.setLink(pJson.optString("link"));
		musicParcelable.setDuration(optString(pJson.optString("duration", "N/A")));
		musicParcelable.setQuality(optString(pJson.optString("quality", "N/A")));
		musicParcelable.setSinger(optString(pJson.optString("artist", "N/A")));
		musicParcelable.setType(pJson.optString("type"));
		musicParcelable.setThumbLink(pJson.optString("thumbLink"));
		
		return musicParcelable;
	}
	
	/**
	 * Maps the literal text null, in any letter case, to N/A, because org.json's optString turns a
	 * JSON null value into that text instead of using the fallback.
	 */
	private String optString(String pContent){
		String optedString = pContent;
		if("null".equalsIgnoreCase(optedString)){
			optedString = "N/A";
		}
		return optedString;
	}

	@Override
	public ArrayList<MusicParcelable> getMusicParcelable(Context pContext, String pLink) throws Exception {
		ArrayList<MusicParcelable> lstMusics = new ArrayList<MusicParcelable>();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pLink);
		// The endpoint must answer with a top-level JSON array; an object or a non-JSON body makes
		// the JSONArray constructor throw. Rows are kept in response order.
		JSONArray items = new JSONArray(HttpUtils.post(pContext, URL_PREFIX + "audio", null, params));
		
		JSONObject jsonObject;
		for(int i = 0; i < items.length();i++){			
			jsonObject = items.getJSONObject(i);
			lstMusics.add(parseMusicResponse(jsonObject));
		}
		
		return lstMusics;
	}

	@Override
	public ArrayList<MusicParcelable> getNewestSharingMusicParcelable(
			Context pContext, String pNewSharingLink) throws Exception {
		ArrayList<MusicParcelable> lstMusics = new ArrayList<MusicParcelable>();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pNewSharingLink);
		// Same parsing as getMusicParcelable, only posted to audio/more.
		JSONArray items = new JSONArray(HttpUtils.post(pContext, URL_PREFIX + "audio/more", null, params));
		
		JSONObject jsonObject;
		for(int i = 0; i < items.length();i++){			
			jsonObject = items.getJSONObject(i);
			lstMusics.add(parseMusicResponse(jsonObject));
		}
		
		return lstMusics;
	}

	@Override
	public ArrayList<MusicParcelable> getNewestDownloadPlaylist(
			Context pContext, String pNewestDownloadLink) throws Exception {
		// Newest downloads share the audio/more endpoint with newest sharing; only the posted link
		// differs.
		return this.getNewestSharingMusicParcelable(pContext, pNewestDownloadLink);
	}

	@Override
	public ArrayList<AlbumParcelable> getAlbumParcelables(Context pContext,
			String pAlbumLink) throws Exception {
		ArrayList<AlbumParcelable> albums = new ArrayList<AlbumParcelable>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pAlbumLink);
		// Album rows are read directly instead of through parseMusicResponse, so absent fields
		// become empty strings or 0 with no N/A substitution.
		JSONArray items = new JSONArray(HttpUtils.post(pContext, URL_PREFIX + "albums", null, params));
		AlbumParcelable albumParcelable;
		JSONObject jsonObject;
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			albumParcelable = new AlbumParcelable();
			albumParcelable.setId(jsonObject.optInt("id"));
			albumParcelable.setName(jsonObject.optString("name"));
			albumParcelable.setLink(jsonObject.optString("link"));
			albumParcelable.setQuality(jsonObject.optString("quality"));
			albumParcelable.setSinger(jsonObject.optString("artist"));
			albumParcelable.setCoverLink(jsonObject.optString("coverLink"));
			
			// Add to list
			albums.add(albumParcelable);
		}
		
		return albums;
	}

	@Override
	public ArrayList<MediaCategory> getBXHParcelable(Context pContext, String pLink) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pLink);
		JSONArray items = new JSONArray(HttpUtils.post(pContext, URL_PREFIX + "hot", null, params));
		ArrayList<MediaCategory> bxhs = new ArrayList<MediaCategory>();
		JSONObject jsonObject;
		
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MediaCategory bxh = new MediaCategory();
			// Category ids are positions in the response, not server ids: the third category gets
			// id 2.
			bxh.setId(i);
			bxh.setTitle(jsonObject.optString("name"));
			bxh.setType(jsonObject.optString("type"));
			// jsonObject is reused for the inner rows, which works only because name and type were
			// already read from the category.
			JSONArray playlist = jsonObject.optJSONArray("items");
			for(int j = 0; j < playlist.length();j++){
				jsonObject = playlist.getJSONObject(j);
				bxh.addMusic(parseMusicResponse(jsonObject));
			}
			
			// Add to list
			bxhs.add(bxh);
		}
		
		return bxhs;
	}

	@Override
	public QualityResponse getQualityResponse(Context pContext, String pDownloadLink) throws Exception {
		QualityResponse qualityResponse = new QualityResponse();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pDownloadLink);
		// Unlike the list endpoints, links answers with an object whose items key may hold either
		// one object or an array.
		JSONObject response = new JSONObject(HttpUtils.post(pContext, URL_PREFIX + "links", null, params));
		
		// canLogin is false when the key is absent.
		qualityResponse.setCanLogin(response.optBoolean("canLogin"));
		
		// GET ITEM
		JSONArray items = response.optJSONArray("items");	// Check if have multi item
		// optJSONArray returns null when items is an object, so that case reads it as the single
		// quality; if items is missing entirely, getJSONObject throws.
		if(items == null){	// Single item
			response = response.getJSONObject("items");
			
			QualityParcelable qualityParcelable = new QualityParcelable();
			qualityParcelable.setId(response.optInt("id"));
			qualityParcelable.setLink(response.optString("link"));
			qualityParcelable.setQuality(response.optString("quality"));
			qualityParcelable.setSize(response.optString("size"));
			
			qualityResponse.add(qualityParcelable);
		}else{	// more items
			JSONObject jsonObject;
			QualityParcelable qualityParcelable;
			for(int i = 0;i < items.length();i++){
				jsonObject = items.getJSONObject(i);
				
				qualityParcelable = new QualityParcelable();
				qualityParcelable.setId(jsonObject.optInt("id"));
				qualityParcelable.setLink(jsonObject.optString("link"));
				qualityParcelable.setQuality(jsonObject.optString("quality"));
				qualityParcelable.setSize(jsonObject.optString("size"));
				
				qualityResponse.add(qualityParcelable);
			}
		}
		
		return qualityResponse;
	}

	@Override
	@Deprecated
	public ArrayList<QualityParcelable> getQualitiesParcelable(
			Context pContext, String pDownloadLink) throws Exception {
		ArrayList<QualityParcelable> lstQualities = new ArrayList<QualityParcelable>();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pDownloadLink);
		// Follows the same single-or-array rule as getQualityResponse, against music/qualities,
		// without canLogin and without sorting.
		JSONObject response = new JSONObject(HttpUtils.post(pContext, URL_PREFIX + "music/qualities", null, params));
		
		JSONArray items = response.optJSONArray("items");	// Check if have multi item
		if(items == null){	// Single item
			response = response.getJSONObject("items");
			
			QualityParcelable qualityParcelable = new QualityParcelable();
			qualityParcelable.setId(response.optInt("id"));
			qualityParcelable.setLink(response.optString("link"));
			qualityParcelable.setQuality(response.optString("quality"));
			qualityParcelable.setSize(response.optString("size"));
			
			lstQualities.add(qualityParcelable);
		}else{	// more items
			JSONObject jsonObject;
			QualityParcelable qualityParcelable;
			for(int i = 0;i < items.length();i++){
				jsonObject = items.getJSONObject(i);
				
				qualityParcelable = new QualityParcelable();
				qualityParcelable.setId(jsonObject.optInt("id"));
				qualityParcelable.setLink(jsonObject.optString("link"));
				qualityParcelable.setQuality(jsonObject.optString("quality"));
				qualityParcelable.setSize(jsonObject.optString("size"));
				
				lstQualities.add(qualityParcelable);
			}
		}
		
		return lstQualities;
	}

	@Override
	public String login(Context pContext, String pUsername, String pPassword) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public MusicInformationParcelable getMusicInformationParcelable(
			Context pContext, String pInformationLink) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getMusicInformationHTML(Context pContext,
			String pInformationLink) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pInformationLink);
		// Returns the raw response body with no parsing.
		return HttpUtils.post(pContext, URL_PREFIX + "info", null, params);
	}

	@Override
	public Map<String, ArrayList<MusicParcelable>> getAlbumDetails(
			Context pContext, String pAlbumLink) throws Exception {
		// Builds four lists from the album/details response, each keyed by a fragment class's
		// simple name, e.g. sameArtistPlaylist is stored under SameSingerPlaylistFragment.
		Map<String, ArrayList<MusicParcelable>> map = new HashMap<String, ArrayList<MusicParcelable>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pAlbumLink);
		JSONObject response = new JSONObject(HttpUtils.post(pContext, URL_PREFIX + "album/details", null, params));
		JSONObject jsonObject;
		// getJSONArray throws if a key is missing or isn't an array, so all four arrays must be
		// present for the map to be returned at all.
		JSONArray items = response.getJSONArray("albumPlaylist");
		ArrayList<MusicParcelable> albumPlaylist = new ArrayList<MusicParcelable>();
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MusicParcelable musicParcelable = parseMusicResponse(jsonObject);
			
			// Add to album playlist
			albumPlaylist.add(musicParcelable);
		}
		// Put to map
		map.put(AlbumPlaylistFragment.class.getSimpleName(), albumPlaylist);
		
		items = response.getJSONArray("relativedPlaylist");
		ArrayList<MusicParcelable> relativedPlaylist = new ArrayList<MusicParcelable>();
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MusicParcelable musicParcelable = parseMusicResponse(jsonObject);
			
			// Add to relatived playlist
			relativedPlaylist.add(musicParcelable);
		}
		// Put to map
		map.put(RelativedPlaylisFragment.class.getSimpleName(), relativedPlaylist);
		
		// Genre rows are filed under SameMusicTypePlaylistFragment, not under a genre-named key.
		items = response.getJSONArray("sameGenresPlaylist");
		ArrayList<MusicParcelable> sameGenresPlaylist = new ArrayList<MusicParcelable>();
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MusicParcelable musicParcelable = parseMusicResponse(jsonObject);
			
			// Add to same music type playlist
			sameGenresPlaylist.add(musicParcelable);
		}
		// Put to map
		map.put(SameMusicTypePlaylistFragment.class.getSimpleName(), sameGenresPlaylist);
		
		items = response.getJSONArray("sameArtistPlaylist");
		ArrayList<MusicParcelable> sameArtistPlaylist = new ArrayList<MusicParcelable>();
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MusicParcelable musicParcelable = parseMusicResponse(jsonObject);
			
			// Add to same artist playlist
			sameArtistPlaylist.add(musicParcelable);
		}
		// Put to map
		map.put(SameSingerPlaylistFragment.class.getSimpleName(), sameArtistPlaylist);
		return map;
	}

	@Override
	public ArrayList<MusicParcelable> search(Context pContext, String pUrl)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<MusicParcelable> search(Context pContext,
			String pKeyword, String pSearchIn, String pSearchType,
			String pFileType, int pPage) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<AlbumParcelable> searchAlbum(Context pContext, String pUrl)
			throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<MediaCategory> getVideoClips(Context pContext,
			String pOriginalLink) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("link", pOriginalLink);
		// Video categories are parsed exactly like the hot charts, only from the video endpoint,
		// with the same index-based ids.
		JSONArray items = new JSONArray(HttpUtils.post(pContext, URL_PREFIX + "video", null, params));
		ArrayList<MediaCategory> bxhs = new ArrayList<MediaCategory>();
		JSONObject jsonObject;
		
		for(int i = 0;i < items.length();i++){
			jsonObject = items.getJSONObject(i);
			MediaCategory bxh = new MediaCategory();
			bxh.setId(i);
			bxh.setTitle(jsonObject.optString("name"));
			bxh.setType(jsonObject.optString("type"));
			JSONArray playlist = jsonObject.optJSONArray("items");
			for(int j = 0; j < playlist.length();j++){
				jsonObject = playlist.getJSONObject(j);
				bxh.addMusic(parseMusicResponse(jsonObject));
			}
			
			// Add to list
			bxhs.add(bxh);
		}
		
		return bxhs;
	}

}
