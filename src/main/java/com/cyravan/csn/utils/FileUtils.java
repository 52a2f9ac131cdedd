/*
 * Locates the app's download folders under external storage, creating each one when it is
 * requested, and lists the files in them whose names end in one of the extensions held by Contant.
 * getDownloadAlbumFolder(String) nests album folders under the albums root and creates them only
 * when they resolve inside it.
 */
package com.cyravan.csn.utils;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtils {
    private static boolean isInside(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * listFiles returns null when the folder is missing or unreadable, for example after a failed
     * mkdir, so callers must handle null as well as an empty array.
     */
    public static File[] getDownloadFiles() {
        return getDownloadFolder().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return accepted(filename);
            };
        });
    }
    
    public static File[] getDownloadVideoFiles() {
    	return getDownloadVideoFolder().listFiles(new FilenameFilter() {
    		public boolean accept(File dir, String filename) {
    			return acceptedVideo(filename);
    		};
    	});
    }
    
    public static boolean acceptedVideo(String filename) {
    	boolean result = false;
        // endsWith is case-sensitive, so a name matches only when its ending has exactly the case
        // of an entry in the list; the first match ends the loop.
        for (String extention : Contant.VIDEO_FILE_EXTENTION) {
        	if (filename.endsWith(extention)) {
        		result = true;
        		break;
        	}
        }
		return result;
    }
    
    public static boolean accepted(String filename) {
        boolean result = false;
        for (String extention : Contant.MUSIC_FILE_EXTENTION) {
            if (filename.endsWith(extention)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static File getDownloadFolder() {
        File path = new File(Environment.getExternalStorageDirectory(), "ChiaSeNhac");
        if (!path.exists()) {
            // The result of mkdir is ignored, so the returned folder may still not exist.
            path.mkdir();
        }
        return path;
    }
    
    public static File getDownloadVideoFolder() {
    	File path = new File(Environment.getExternalStorageDirectory(), "ChiaSeNhacVideo");
    	if (!path.exists()) {
    		path.mkdir();
    	}
    	return path;
    }
    
    public static File getDownloadAlbumFolder() {
        File path = new File(Environment.getExternalStorageDirectory(), "ChiaSeNhac" + File.separator
                + "albums");
        if (!path.exists()) {
            // mkdirs is needed here because both ChiaSeNhac and albums may be missing.
            path.mkdirs();
        }
        return path;
    }

    public static File getDownloadAlbumFolder(String albumName) {
        File path = new File(getDownloadAlbumFolder() + File.separator + albumName);
        // The folder is created only when its canonical path lies within the albums root, but the
        // path is returned either way; "../x" resolves to ChiaSeNhac/x, is not created, and is
        // left for the caller to reject, as DownloadUtils.downloadAlbum does.
        if (isInside(getDownloadAlbumFolder(), path) && !path.exists()) {
            path.mkdir();
        }
        return path;
    }

    public static File[] getMusicFileInFolder(File path) {
        return path.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return accepted(filename);
            };
        });
    }
}
