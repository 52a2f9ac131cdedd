/*
 * Queues downloads through the platform DownloadManager into the folders that FileUtils provides.
 * Each public method takes the destination name from the quality's getFileName and resolves it
 * under its target folder. It returns with no feedback when the canonical result falls outside
 * that folder. An existing destination file gives a short toast instead of a new request.
 * Otherwise the quality's formatted URI is enqueued, with the file name as title, and
 * downloadVideoClip also enqueues a thumbnail beside the clip.
 */
package com.cyravan.csn.utils;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.cyravan.csn.R;
import com.cyravan.csn.parcelable.QualityParcelable;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {
    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     * The appended separator keeps sibling folders out: with folder /sdcard/ChiaSeNhac, a file
     * resolving to /sdcard/ChiaSeNhacVideo/a.mp4 does not start with "/sdcard/ChiaSeNhac/" and
     * gives false, as does the folder itself. Any IOException also yields false.
     */
    private static boolean isInside(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    public static void downloadQuality(Context context, QualityParcelable quality) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String name = quality.getFileName();
        File songFile = new File(FileUtils.getDownloadFolder(), name);
        if (!isInside(FileUtils.getDownloadFolder(), songFile)) {
            return;
        }
        if (songFile.exists()) {
            Toast.makeText(context, R.string.download_song_existed, Toast.LENGTH_SHORT).show();
        } else {
            Request request = new Request(Uri.parse(quality.getFormatedDownloadUri()));
            request.setDestinationUri(Uri.fromFile(songFile));
            request.setTitle(name);
            downloadManager.enqueue(request);
        }
    }

    public static void downloadVideoClip(Context context, QualityParcelable quality, String thumbLink) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String name = quality.getFileName();
        

        File songFile = new File(FileUtils.getDownloadVideoFolder(), name);
        // The thumbnail is named after the clip plus ".thumb", and both paths must pass the folder
        // check before anything is queued, so either both requests are enqueued or neither is.
        File thumbFile = new File(FileUtils.getDownloadVideoFolder(), name + ".thumb");
        if (!isInside(FileUtils.getDownloadVideoFolder(), songFile)
                || !isInside(FileUtils.getDownloadVideoFolder(), thumbFile)) {
            return;
        }
        
        // Only the clip's existence is checked, so a present clip also skips the thumbnail
        // download.
        if (songFile.exists()) {
            Toast.makeText(context, R.string.download_song_existed, Toast.LENGTH_SHORT).show();
        } else {
        	
        	// download clip
            Request request = new Request(Uri.parse(quality.getFormatedDownloadUri()));
            request.setDestinationUri(Uri.fromFile(songFile));
            request.setTitle(name);
            downloadManager.enqueue(request);
            
            // download thumb image
            request = new Request(Uri.parse(thumbLink));
            request.setDestinationUri(Uri.fromFile(thumbFile));
            request.setTitle(name + ".thumb");
            downloadManager.enqueue(request);
            
        }
    }
    
    public static void downloadAlbum(Context context, String albumFolder, QualityParcelable quality) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String name = quality.getFileName();

        File songFile = new File(FileUtils.getDownloadAlbumFolder(albumFolder), name);
        // The check uses the albums root, not the album subfolder, so an album name resolving
        // outside that root, as "../x" does, stops here together with its file.
        if (!isInside(FileUtils.getDownloadAlbumFolder(), songFile)) {
            return;
        }
        if (songFile.exists()) {
            Toast.makeText(context, R.string.download_song_existed, Toast.LENGTH_SHORT).show();
        } else {
            Request request = new Request(Uri.parse(quality.getFormatedDownloadUri()));
            request.setDestinationUri(Uri.fromFile(songFile));
            request.setTitle(name);
            downloadManager.enqueue(request);
        }
    }
}
