/*
 * Wraps each remote lookup in an AbstractAsyncTask that is created, started with execute and
 * returned, so the caller can keep or cancel it. run forwards to the data service from
 * ChiaSeNhacApplication, or to the web service for login and searchAlbum. succeed then hands the
 * result to the FindCallback with a null error. Only findBXHParcelable overrides failed, passing a
 * null result and the exception; the other methods leave failures to AbstractAsyncTask, and their
 * callbacks are not called on error here. The tasks use three constructor forms: context alone,
 * context with a boolean, or context with a text.
 */
package com.cyravan.csn.ws;

import android.content.Context;
import android.os.AsyncTask;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.async.AbstractAsyncTask;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.parcelable.MusicInformationParcelable;
import com.cyravan.csn.parcelable.MusicParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CSNQuery {
    /**
     * The menu item travels as the execute argument and run reads its original link; this is the
     * only method here using the one-argument constructor.
     */
    public static AsyncTask findMusicInMenu(final Context context, final FindCallback<List<MusicParcelable>> callback,
            MenuItemParcelable menuParcelable) {
        return new AbstractAsyncTask<Context, MenuItemParcelable, List<MusicParcelable>>(context) {
            @Override
            protected List<MusicParcelable> run(MenuItemParcelable params) throws Exception {
                return ChiaSeNhacApplication.getDataService().getMusicParcelable(context, params.getOriginalLink());
            }

            @Override
            protected void succeed(List<MusicParcelable> result) {
                callback.onCompleted(result, null);
            }
        }.execute(menuParcelable);
    }

    public static AsyncTask findAlbumsInMenu(final Context context, final FindCallback<ArrayList<AlbumParcelable>> callback,
            MenuItemParcelable menuParcelable) {
        return new AbstractAsyncTask<Context, MenuItemParcelable, ArrayList<AlbumParcelable>>(context, false) {
            @Override
            protected ArrayList<AlbumParcelable> run(MenuItemParcelable item) throws Exception {
                // Same pattern as findMusicInMenu, but run reads the item's album link instead of
                // its original link.
                return ChiaSeNhacApplication.getDataService().getAlbumParcelables(context, item.getAlbumLink());
            }

            @Override
            protected void succeed(ArrayList<AlbumParcelable> result) {
                callback.onCompleted(result, null);
            }
        }.execute(menuParcelable);
    }

    public static AsyncTask findBXHParcelable(final Context context,
            final FindCallback<ArrayList<MediaCategory>> callback, String url) {
        return new AbstractAsyncTask<Context, String, ArrayList<MediaCategory>>(context, false) {
            @Override
            protected ArrayList<MediaCategory> run(String url) throws Exception {
                return ChiaSeNhacApplication.getDataService().getBXHParcelable(context, url);
            }

            @Override
            protected void succeed(ArrayList<MediaCategory> result) {
                callback.onCompleted(result, null);
            }

            @Override
            protected void failed(Exception ex) {
                ex.printStackTrace();
                callback.onCompleted(null, ex);
            }
        }.execute(url);
    }

    /**
     * Forwards false as the background flag, so this starts the same task as findQualities called
     * with false.
     */
    public static AsyncTask findQualitiesInBackground(Context context, FindCallback<QualityResponse> callback,
            String downloadLink) {
        return findQualities(context, callback, downloadLink, false);
    }

    public static AsyncTask findQualities(final Context context, final FindCallback<QualityResponse> callback,
            String downloadLink, final boolean background) {
        // The background flag goes straight to the task constructor, and the download link is the
        // execute argument that reaches run.
        return new AbstractAsyncTask<Context, String, QualityResponse>(context, background) {
            @Override
            protected QualityResponse run(String params) throws Exception {
                return ChiaSeNhacApplication.getDataService().getQualityResponse(context, params);
            }

            @Override
            protected void succeed(QualityResponse result) {
                callback.onCompleted(result, null);
            }
        }.execute(downloadLink);
    }

    public static AsyncTask login(final Context context, final String userName, final String password,
            final FindCallback<String> callback) {
        // Uses the constructor taking a text; the user name and password are captured from the
        // enclosing method rather than passed through execute, so run takes Void.
        return new AbstractAsyncTask<Context, Void, String>(context, "Đang đăng nhập...") {
            @Override
            protected String run(Void params) throws Exception {
                return ChiaSeNhacApplication.getWebService().login(context, userName, password);
            }

            @Override
            protected void succeed(String result) {
                callback.onCompleted(result, null);
            }
        }.execute();
    }

    public static AsyncTask findMusicInformationParcelable(final Context context, MusicParcelable music,
            final FindCallback<MusicInformationParcelable> callback) {
        // The music item is passed through execute and run uses its link; findMusicInformationHTML
        // does the same but returns the String from getMusicInformationHTML.
        return new AbstractAsyncTask<Context, MusicParcelable, MusicInformationParcelable>(context, false) {
            @Override
            protected MusicInformationParcelable run(MusicParcelable params) throws Exception {
                return ChiaSeNhacApplication.getDataService().getMusicInformationParcelable(context, params.getLink());
            }

            @Override
            protected void succeed(MusicInformationParcelable result) {
                callback.onCompleted(result, null);
            }
        }.execute(music);
    }

    public static AsyncTask findMusicInformationHTML(final Context context, MusicParcelable music,
            final FindCallback<String> findCallback) {
        return new AbstractAsyncTask<Context, MusicParcelable, String>(context, false) {
            @Override
            protected String run(MusicParcelable params) throws Exception {
                return ChiaSeNhacApplication.getDataService().getMusicInformationHTML(context, params.getLink());
            }

            @Override
            protected void succeed(String result) {
                findCallback.onCompleted(result, null);
            }
        }.execute(music);
    }

    public static AsyncTask findAlbumDetails(final Context context, AlbumParcelable params,
            final FindCallback<Map<String, ArrayList<MusicParcelable>>> findCallback) {
        // succeed is declared before run here; declaration order has no effect on when the task
        // calls them.
        return new AbstractAsyncTask<Context, AlbumParcelable, Map<String, ArrayList<MusicParcelable>>>(context, false) {
            @Override
            protected void succeed(Map<String, ArrayList<MusicParcelable>> result) {
                findCallback.onCompleted(result, null);
            }

            @Override
            protected Map<String, ArrayList<MusicParcelable>> run(AlbumParcelable params) throws Exception {
                return ChiaSeNhacApplication.getDataService().getAlbumDetails(context, params.getLink());
            }
        }.execute(params);
    }

    public static AsyncTask search(final Context context, final String query, final String mode, final String order,
            final String cat, final int page, final FindCallback<ArrayList<MusicParcelable>> findCallback) {
        // All search parameters, page included, are captured rather than passed through execute,
        // and the constructor taking a text is used as in login.
        return new AbstractAsyncTask<Context, Void, ArrayList<MusicParcelable>>(context, "Đang tìm...") {
            @Override
            protected void succeed(ArrayList<MusicParcelable> result) {
                findCallback.onCompleted(result, null);
            }

            @Override
            protected ArrayList<MusicParcelable> run(Void params) throws Exception {
                return ChiaSeNhacApplication.getDataService().search(context, query, mode, order, cat, page);
            }
        }.execute();
    }

    public static AsyncTask searchAlbum(final Context context, String query,
            final FindCallback<ArrayList<AlbumParcelable>> callback) {
        // The query given to execute reaches run as its parameter, which shadows the enclosing
        // query argument of the same value.
        return new AbstractAsyncTask<Context, String, ArrayList<AlbumParcelable>>(context, false) {
            @Override
            protected void succeed(ArrayList<AlbumParcelable> result) {
                callback.onCompleted(result, null);
            }

            @Override
            protected ArrayList<AlbumParcelable> run(String query) throws Exception {
                return ChiaSeNhacApplication.getWebService().searchAlbum(context, query);
            }
        }.execute(query);
    }
}
