package com.cyravan.csn.ws.api;

import android.content.Context;

import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;
import com.cyravan.csn.parcelable.QualityParcelable;
import com.cyravan.csn.ws.QualityResponse;

import java.util.ArrayList;
import java.util.Map;

/**
 * Interface này để kế thừa việc lấy dữ liệu từ Internet hoặc DB.
 */
public interface DataService {

    /**
     * Lấy dữ liệu mới nhất về các bài được chia sẻ
     */
    public abstract ArrayList<MusicParcelable> getNewestSharingMusicParcelable(Context context, String newSharingLink)
            throws Exception;

    /**
     * Lấy dữ liệu mới nhất về các bài hát được download.
     */
    public abstract ArrayList<MusicParcelable> getNewestDownloadPlaylist(Context context, String newestDownloadLink)
            throws Exception;

    /**
     * Lấy dữ liệu của một DS bài hát.
     */
    public abstract ArrayList<MusicParcelable> getMusicParcelable(Context context, String link) throws Exception;

    /**
     * Caching một danh sách bài hát.
     */
    public abstract ArrayList<MusicParcelable> getDownloadMusicParcelable(Context context);

    /**
     * Caching một danh sách bài hát.
     */
    public abstract ArrayList<AlbumParcelable> getDownloadAlbumParcelable(Context context);

    /**
     * Caching một danh sách bài hát được like.
     */
    public abstract ArrayList<MusicParcelable> getFavouriteMusicParcelable(Context context);

    /**
     * Lấy dữ liệu của một DS album.
     */
    public abstract ArrayList<AlbumParcelable> getAlbumParcelables(Context context, String albumLink) throws Exception;

    /**
     * Lấy dữ liệu của BXH bài hát.
     */
    public abstract ArrayList<MediaCategory> getBXHParcelable(Context context, String bxhLink) throws Exception;

    /**
     * Tìm kiếm bài hát.
     */
    public abstract ArrayList<MusicParcelable> search(Context context, String keyword, String searchIn,
            String searchType, String fileType, int page) throws Exception;

    /**
     * Lấy chất lượng của một bài hát cụ thể.
     */
    @Deprecated
    public abstract ArrayList<QualityParcelable> getQualitiesParcelable(Context context, String downloadLink)
            throws Exception;

    public abstract QualityResponse getQualityResponse(Context context, String originalLink) throws Exception;

    /**
     * Lấy nội dung lời bài hát và siu thông tin khác của bài hát.
     */
    public abstract MusicInformationParcelable getMusicInformationParcelable(Context context, String link)
            throws Exception;

    /**
     * Lấy nội dung html của của lời bài hát.
     */
    public abstract String getMusicInformationHTML(Context context, String link) throws Exception;

    /**
     * Lấy các playlist của một album.
     */
    public abstract Map<String, ArrayList<MusicParcelable>> getAlbumDetails(Context context, String link)
            throws Exception;

    /**
     * Lấy các danh sách Video TOP.
     */
    public abstract ArrayList<MediaCategory> getVideoClips(Context context, String originalLink) throws Exception;
}
