/*
 * Holds one downloadable quality of a track: its link, quality label and size. It is parcelled in
 * the order id, link, quality, size. Items sort by the bitrate parsed from the label.
 * getFormatedDownloadUri rebuilds the link with its file name URL-encoded, and getFileName returns
 * the link's last path segment.
 */
package com.cyravan.csn.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

public class QualityParcelable implements Parcelable, Comparable<QualityParcelable> {
    private int id;
    private String link;
    private String quality;
    private String size;
    
    public QualityParcelable(Parcel in) {
	// Must read in writeToParcel's order.
	this.id = in.readInt();
	this.link = in.readString();
	this.quality = in.readString();
	this.size = in.readString();
    }

    public QualityParcelable() {
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(id);
	dest.writeString(link);
	dest.writeString(quality);
	dest.writeString(size);
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
    
    public String getSize() {
	return size;
    }

    public void setSize(String size) {
	this.size = size;
    }

    public boolean isLoginLink() {
        // Throws when the link is null.
        return link.contains("login.php");
    }
    
    public String getFormatedDownloadUri() {
	// The raw link is returned if parsing or encoding fails. Any port, query string or fragment is
	// not copied into the rebuilt form.
	String formated = link;
	try {
	    URL url = new URL(getLink());
	    String path[] = url.getPath().split("/");
	    // Only the file name part gets URL-encoded, a space as %20 as a path needs
	    path[path.length - 1] = URLEncoder.encode(path[path.length - 1],
		    "UTF-8").replace("+", "%20");
	    formated = new StringBuilder(url.getProtocol()).append("://")
		    .append(url.getHost())
		    .append(Arrays.toString(path).replace(", ", "/")
			    .replace("[", "").replace("]", "")).toString();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return formated;
    }
    
    public String getFileName() {
	String name[] = link.split("/");
	// String.split drops trailing empty strings, so a link ending in "/" returns the segment
	// before it. A link with no "/" is returned whole.
	return name[name.length - 1];
    }
    private int getQualityNumber() {
	int q = 1000;
	try {
	    // Example: "320 kbps" parses to 320, while "Lossless" fails to parse.
	    q = Integer.parseInt(quality.replace("kbps", "").trim());
	} catch (Exception e) {
	    // not a kbps value: keep 1000 so it sorts after bitrates
	}
	return q;
    }
    
    @Override
    public int compareTo(QualityParcelable another) {
	// Sorts in ascending bitrate order. The values are small, so the subtraction cannot overflow.
	return getQualityNumber() - another.getQualityNumber();
    }
    
    /**
     * Used by MusicParcelable's readTypedList to rebuild its qualities list.
     */
    public static final Parcelable.Creator<QualityParcelable> CREATOR = new Parcelable.Creator<QualityParcelable>() {
	@Override
	public QualityParcelable createFromParcel(Parcel source) {
	    return new QualityParcelable(source);
	}
	@Override
	public QualityParcelable[] newArray(int size) {
	    return new QualityParcelable[size];
	}
    };
}
