/*
 * Models one song or video with its display fields, page link, thumbnail link, favourite flag and
 * list of download qualities. It can be built from a database cursor, whose links are stored
 * Base64-encoded, and passed between components as a Parcel. Equality and hashing depend on the
 * link alone. Title, duration, quality and singer getters return "N/A" in place of missing values,
 * and getName and getNotifyText build display strings from those getters.
 */
package com.cyravan.csn.parcelable;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicParcelable implements Parcelable {
    public static final String AUDIO = "audio";
    public static final String VIDEO = "video";
    private int id;
    private String title;
    private String type;
    private String link;
    private String duration;
    private String quality;
    private String singer;
    private String thumbLink;
    private ArrayList<QualityParcelable> qualities = new ArrayList<QualityParcelable>();
    private int favourite;

    public MusicParcelable() {
    }

    /**
     * Expects columns in this order: id, title, Base64 link, duration, quality, singer, type and
     * Base64 thumbnail. The favourite flag and qualities are not read, so they stay 0 and empty.
     */
    public MusicParcelable(Cursor c) {
	id = (int) c.getLong(0);
	setTitle(c.getString(1));
	setLinkBase64(c.getString(2));
	setDuration(c.getString(3));
	setQuality(c.getString(4));
	setSinger(c.getString(5));
	setType(c.getString(6));
	setThumbLinkBase64(c.getString(7));
    }

    public MusicParcelable(Parcel in) {
	// The reads must follow writeToParcel's write order exactly, with the qualities list between
	// singer and favourite.
	this.id = in.readInt();
	this.title = in.readString();
	this.link = in.readString();
	this.duration = in.readString();
	this.quality = in.readString();
	this.singer = in.readString();
	in.readTypedList(qualities, QualityParcelable.CREATOR);
	this.favourite = in.readInt();
	this.type = in.readString();
	this.thumbLink = in.readString();
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(id);
	dest.writeString(title);
	dest.writeString(link);
	dest.writeString(duration);
	dest.writeString(quality);
	dest.writeString(singer);
	dest.writeTypedList(qualities);
	dest.writeInt(favourite);
	dest.writeString(type);
	dest.writeString(thumbLink);
    }

    public int getId() {
	return id;
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getTitle() {
	// An empty title also shows as "N/A". Duration, quality and singer fall back only when they
	// are null.
	return TextUtils.isEmpty(title) ? "N/A" : title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public String getThumbLink() {
	return thumbLink;
    }

    public void setThumbLink(String thumbLink) {
	this.thumbLink = thumbLink;
    }

    public String getLink() {
	return link;
    }

    public void setLink(String link) {
	if (!link.startsWith("http://") && !link.contains("ChiaSeNhac")
		&& !link.contains("ChiaSeNhacVideo"))
	    this.link = "http://chiasenhac.com/" + link;
	else
	    this.link = link;
    }

    public String getDuration() {
	return duration == null ? "N/A" : duration;
    }

    public void setDuration(String duration) {
	this.duration = duration;
    }

    public String getQuality() {
	return quality == null ? "N/A" : quality;
    }

    public void setQuality(String quality) {
	this.quality = quality;
    }

    public String getSinger() {
	return singer == null ? "N/A" : singer;
    }

    public void setSinger(String singer) {
	// Null or empty input keeps the previous singer. Every hyphen is removed before trimming, so
	// "- Artist -" becomes "Artist".
	if (!TextUtils.isEmpty(singer))
	    this.singer = singer.replace("-", "").trim();
    }

    public String getDownloadLink() {
	return link.startsWith("http://") ? link.replace(".html",
		"_download.html") : "http://download.chiasenhac.com/"
		+ link.replace(".html", "_download.html");
    }

    public ArrayList<QualityParcelable> getQualities() {
	return qualities;
    }

    public void setQualities(ArrayList<QualityParcelable> qualities) {
	this.qualities = qualities;
    }

    public QualityParcelable getQualityParcelable(String quality) {
	int i = 0;
	QualityParcelable q = null;
	// Falls back to the last quality when none matches
	for (; i < qualities.size(); i++) {
	    q = qualities.get(i);
	    if (quality.equalsIgnoreCase(q.getQuality())) {
		break;
	    }
	}
	// q is null only when the list is empty or ends in null. For an empty list, get(-1) throws and
	// is caught here, so the method returns null.
	if (q == null) {
	    try {
		q = qualities.get(i - 1);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return q;
    }

    public QualityParcelable getDefaultQuality() {
	// The first quality in list order is the default; an empty list gives null.
	return qualities.isEmpty() ? null : qualities.get(0);
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Only the link is hashed, matching equals, so two items with the same link count as the same
	// entry in sets and list lookups.
	result = prime * result + ((link == null) ? 0 : link.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	MusicParcelable other = (MusicParcelable) obj;
	if (link == null) {
	    if (other.link != null)
		return false;
	} else if (!link.equals(other.link))
	    return false;
	return true;
    }

    public String getName() {
	return new StringBuilder(getTitle()).append(" - ").append(getSinger())
		.toString();
    }

    public String getNotifyText(String quality) {
	return new StringBuilder(getName()).append(" [").append(quality)
		.append("]").toString();
    }

    public static String formatDuration(int duration) {
	// Converts milliseconds to "mm:ss"; for example, 185000 gives 3 minutes and 185 - 180 = 5
	// seconds, so "03:05". Minutes above 99 print with more digits.
	return String
		.format("%02d:%02d",
			TimeUnit.MILLISECONDS.toMinutes(duration),
			TimeUnit.MILLISECONDS.toSeconds(duration)
				- TimeUnit.MINUTES.toSeconds(TimeUnit
					.MILLISECONDS.toMinutes(duration)));
    }

    public boolean isOnlineMusic() {
	// Any link beginning with "http", including https, counts as online.
	return link.startsWith("http");
    }

    public void setFavourite(boolean favourite) {
	// Stored as an int so it can be written with writeInt and read back as 1 or 0.
	this.favourite = favourite ? 1 : 0;
    }

    public boolean isFavourite() {
	return favourite == 1;
    }

    public boolean isVideo() {
	return VIDEO.equals(type);
    }

    public String getThumbLinkBase64() {
	// A null thumb link is caught here and yields "".
	String base64 = "";
	try {
	    // Base64.DEFAULT breaks long output into lines and ends it with a newline.
	    base64 = Base64.encodeToString(thumbLink
		    .getBytes("UTF-8"), Base64.DEFAULT);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return base64;
    }

    private void setThumbLinkBase64(String base64) {
	try {
	    // The decoded bytes are turned into a String with the platform default charset. Only
	    // UnsupportedEncodingException is caught, so a null column value throws out of the cursor
	    // constructor.
	    thumbLink = new String(Base64.decode(base64.getBytes("UTF-8"), Base64.DEFAULT));
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
    }

    public String getLinkBase64() {
	String base64 = null;
	try {
	    // Returns null only if UTF-8 is unsupported; a null link throws.
	    base64 = Base64.encodeToString(link
		    .getBytes("UTF-8"), Base64.DEFAULT);
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
	return base64;
    }

    private void setLinkBase64(String base64) {
	try {
	    // Assigns the field directly, without setLink's prefixing.
	    link = new String(Base64.decode(base64.getBytes("UTF-8"), Base64.DEFAULT));
	} catch (UnsupportedEncodingException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Lets Parcel and Bundle rebuild instances through the Parcel constructor.
     */
    public static final Creator<MusicParcelable> CREATOR = new Parcelable.Creator<MusicParcelable>() {
	@Override
	public MusicParcelable createFromParcel(Parcel source) {
	    return new MusicParcelable(source);
	}

	@Override
	public MusicParcelable[] newArray(int size) {
	    return new MusicParcelable[size];
	}
    };

}
