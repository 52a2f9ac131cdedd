/*
 * Serves the app's music data from two sources: online lists, qualities, details and search are
 * passed to the web service objects returned by ChiaSeNhacApplication, while favourites and
 * downloads are built locally. Favourites come from a FavouriteMusicDAO. Downloaded tracks and
 * videos are described by reading each file's embedded metadata with MediaMetadataRetriever.
 * Downloaded albums are subfolders holding an info.inf properties file and music files. One shared
 * folder reader turns an array of files into tracks, both for the loose download folder and for
 * each album folder.
 */
package com.cyravan.csn.ws.api.impl;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.sqlite.FavouriteMusicDAO;
import com.cyravan.csn.utils.FileUtils;
import com.cyravan.csn.ws.QualityResponse;
import com.cyravan.csn.ws.api.DataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

public class DefaultDataService implements DataService {
	
	private static final String TAG = "DefaultDataService";
	
	private static DefaultDataService instance;
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards; the class
	 * keeps no other state.
	 */
	public static DefaultDataService getInstance(){
		if(instance == null){
			instance = new DefaultDataService();
		}
		return instance;
	}

	@Override
	public ArrayList<MusicParcelable> getMusicParcelable(Context pContext,
			String pLink) throws Exception {
		// Track lists, albums, charts, qualities and videos come from the V3 service, while
		// information, album details and search below go to getWebService instead.
		return ChiaSeNhacApplication.getWebServiceV3().getMusicParcelable(pContext, pLink);
	}

	@Override
	public ArrayList<MusicParcelable> getNewestSharingMusicParcelable(
			Context pContext, String pNewSharingLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getNewestSharingMusicParcelable(pContext, pNewSharingLink);
	}

	@Override
	public ArrayList<MusicParcelable> getNewestDownloadPlaylist(
			Context pContext, String pNewestDownloadLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getNewestDownloadPlaylist(pContext, pNewestDownloadLink);
	}

	@Override
	public ArrayList<AlbumParcelable> getAlbumParcelables(Context pContext,
			String pAlbumLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getAlbumParcelables(pContext, pAlbumLink);
	}

	@Override
	public ArrayList<MediaCategory> getBXHParcelable(Context pContext,
			String pLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getBXHParcelable(pContext, pLink);
	}

	@Override
	public QualityResponse getQualityResponse(Context pContext, String pDownloadLink) throws Exception {
		// The V3 service's response is reordered by its own sortQuality before it reaches the
		// caller; the deprecated list method below returns the service's list without this step.
		QualityResponse response = ChiaSeNhacApplication.getWebServiceV3().getQualityResponse(pContext, pDownloadLink);
		// sort quality
		response.sortQuality();
		return response;
	}

	@Override
	@Deprecated
	public ArrayList<QualityParcelable> getQualitiesParcelable(Context pContext,
			String pDownloadLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getQualitiesParcelable(pContext, pDownloadLink);
	}

	@Override
	public MusicInformationParcelable getMusicInformationParcelable(
			Context pContext, String pInformationLink) throws Exception {
		return ChiaSeNhacApplication.getWebService().getMusicInformationParcelable(pContext, pInformationLink);
	}

	@Override
	public String getMusicInformationHTML(Context pContext,
			String pInformationLink) throws Exception {
		return ChiaSeNhacApplication.getWebService().getMusicInformationHTML(pContext, pInformationLink);
	}

	@Override
	public Map<String, ArrayList<MusicParcelable>> getAlbumDetails(
			Context pContext, String pAlbumLink) throws Exception {
		return ChiaSeNhacApplication.getWebService().getAlbumDetails(pContext, pAlbumLink);
	}

	@Override
	public ArrayList<MusicParcelable> getFavouriteMusicParcelable(Context pContext) {
		return new FavouriteMusicDAO(pContext).getFavouriteMusicParcelable();
	}
	
	/**
	 * Turns each readable file into a track, using its array index as id, its path as link, and
	 * its embedded title, artist, duration and bitrate; one retriever serves all files and is
	 * released at the end. A file whose metadata can't be read, or whose duration isn't a number,
	 * throws inside the loop and is only logged, so it is left out of the result.
	 */
	private ArrayList<MusicParcelable> getDownloadMusicInFolder(Context pContext, File[] pFiles){
		ArrayList<MusicParcelable> musics = new ArrayList<MusicParcelable>();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		MusicParcelable tempParcelable = null;
		for (int i = 0; i < pFiles.length; i++) {
        	try {
        		tempParcelable = new MusicParcelable();
        		// Ids restart at 0 on every call, so they are positions within this array only.
        		tempParcelable.setId(i);
        		Log.i(TAG, pFiles[i].getPath());
        		mmr.setDataSource(pFiles[i].getPath());
        		tempParcelable.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				tempParcelable.setLink(pFiles[i].getPath());
				tempParcelable.setSinger(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
				tempParcelable.setDuration(MusicParcelable.formatDuration(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
				
				// Stays 128 when the bitrate key is missing or not a number, because that parse
				// failure is swallowed below.
				int quality = 128;
				
				try {
					// The bitrate is in bits per second, so 320000 becomes 320; integer division
					// drops the remainder, e.g. 256999 gives 256.
					quality = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE))/1000;
				}catch(Exception e){}				
				// Buckets the kbps value: up to 320 is shown as is (192 gives 192kbps), 321 to 500
				// is labelled 500kbps, and anything above 500, such as 900, is Lossless.
				if(!(quality<=320)){
					if(quality > 320 && quality <= 500){
						tempParcelable.setQuality("500kbps");
					}else{
						tempParcelable.setQuality("Lossless");
					}
				}else tempParcelable.setQuality(quality + "kbps");
				musics.add(tempParcelable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return musics;
	}

	@SuppressWarnings("deprecation")
	@Override
	public ArrayList<MusicParcelable> getDownloadMusicParcelable(Context pContext) {
		// Loose downloaded audio goes through the shared folder reader first, then downloaded
		// videos are read here with a second retriever and appended after them.
		ArrayList<MusicParcelable> musics = new ArrayList<MusicParcelable>();
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		MusicParcelable tempParcelable;
		File[] musicFiles = FileUtils.getDownloadFiles();
		musics.addAll(this.getDownloadMusicInFolder(pContext, musicFiles));
		musicFiles = FileUtils.getDownloadVideoFiles();
        for (int i = 0; i < musicFiles.length; i++) {
        	try {
        		tempParcelable = new MusicParcelable();
        		// Video ids also start from 0, so an audio track and a video can carry the same id
        		// in the combined list.
        		tempParcelable.setId(i);
        		Log.i(TAG, musicFiles[i].getPath());
        		mmr.setDataSource(musicFiles[i].getPath());
                tempParcelable.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
				tempParcelable.setLink(musicFiles[i].getPath());
				tempParcelable.setSinger(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
				tempParcelable.setDuration(MusicParcelable.formatDuration(Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
				// Videos also get a thumbnail path formed by appending .thumb to the file path,
				// plus the type video; otherwise they follow the same metadata and bitrate rules
				// as the folder reader.
				tempParcelable.setThumbLink(musicFiles[i].getPath() + ".thumb");
				tempParcelable.setType("video");
				int quality = 128;
				try {
					quality = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000;
					Log.i("Video bitrate", quality + "~");
				}catch(Exception e){}
				if(!(quality<=320)){
					if(quality > 320 && quality <= 500){
						tempParcelable.setQuality("500kbps");
					}else{
						tempParcelable.setQuality("Lossless");
					}
				}else tempParcelable.setQuality(quality + "kbps");
				musics.add(tempParcelable);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        try {
        	mmr.release();
        } catch (IOException e) {
        	e.printStackTrace();
        }
		return musics;
	}

	@Override
	public ArrayList<MusicParcelable> search(Context pContext,
			String pKeyword, String pSearchIn, String pSearchType,
			String pFileType, int pPage) throws Exception {
		return ChiaSeNhacApplication.getWebService().search(pContext, pKeyword, pSearchIn, pSearchType, pFileType, pPage);
	}

	@Override
	public ArrayList<MediaCategory> getVideoClips(Context pContext,
			String pOriginalLink) throws Exception {
		return ChiaSeNhacApplication.getWebServiceV3().getVideoClips(pContext, pOriginalLink);
	}

	@Override
	public ArrayList<AlbumParcelable> getDownloadAlbumParcelable(Context pContext) {
		ArrayList<AlbumParcelable> lstAlbums = new ArrayList<AlbumParcelable>();
		File downloadAlbumFolder = FileUtils.getDownloadAlbumFolder();
		Properties properties = new Properties();
		// When the album folder is absent the list stays empty; each subfolder inside it becomes
		// one album, and plain files are ignored.
		if(downloadAlbumFolder.exists()){
			for (File album : downloadAlbumFolder.listFiles()) {
				if(!album.isFile()){
					AlbumParcelable parcelable = new AlbumParcelable();
					try {
						// Cleared first, so an entry missing here is not taken from the album before.
						properties.clear();
						// An album folder without info.inf throws FileNotFoundException and is
						// skipped, as is one whose properties fail to load.
						FileInputStream info = new FileInputStream(new File(album, "info.inf"));
						properties.load(info);
						info.close();
						// Missing name or singer keys give null here, since Properties.getProperty
						// returns null for absent keys.
						parcelable.setName(properties.getProperty("name"));
						parcelable.setSinger(properties.getProperty("singer"));
						parcelable.setCoverLink(new File(album, "cover").getPath());
						// The album's tracks are read with the same folder reader, so their ids
						// restart at 0 for each album.
						parcelable.setItems(getDownloadMusicInFolder(pContext, FileUtils.getMusicFileInFolder(album)));
						lstAlbums.add(parcelable);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return lstAlbums;
	}	

}
