/*
 * Carries an album between screens and to the service through a Parcel, with its tracks as a typed
 * list of MusicParcelable. isOnline is true only for a link that starts with "http".
 */
package com.cyravan.csn.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An album of the site, or a downloaded one: a downloaded album has no link and carries its
 * tracks as items.
 */
public class AlbumParcelable implements Parcelable {
    private int id;
    private String name;
    private String link;
    private String coverLink;
    private String singer;
    private String quality;
    /**
     * Starts empty, so the Parcel constructor can read into it and a new album can take tracks
     * without setItems.
     */
    private ArrayList<MusicParcelable> items = new ArrayList<MusicParcelable>();

    public AlbumParcelable() {
    }

    /**
     * Reads must follow writeToParcel's order: id, name, link, cover link, singer, quality, items.
     */
    public AlbumParcelable(Parcel in) {
	this.id = in.readInt();
	this.name = in.readString();
	this.link = in.readString();
	this.coverLink = in.readString();
	this.singer = in.readString();
	this.quality = in.readString();
	// readTypedList fills the existing list, so items must already be non-null here, which its
	// initializer makes sure of.
	in.readTypedList(items, MusicParcelable.CREATOR);
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(id);
	dest.writeString(name);
	dest.writeString(link);
	dest.writeString(coverLink);
	dest.writeString(singer);
	dest.writeString(quality);
	// The written order must stay in step with the Parcel constructor; a field added to one side
	// but not the other shifts every later read.
	dest.writeTypedList(items);
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getLink() {
	return link;
    }

    public void setLink(String link) {
	this.link = link;
    }

    public String getCoverLink() {
	return coverLink;
    }

    public void setCoverLink(String coverLink) {
	this.coverLink = coverLink;
    }

    public String getSinger() {
	return singer;
    }

    public void setSinger(String singer) {
	this.singer = singer;
    }

    public String getQuality() {
	return quality;
    }

    public void setQuality(String quality) {
	this.quality = quality;
    }

    public ArrayList<MusicParcelable> getItems() {
	return items;
    }

    public void setItems(ArrayList<MusicParcelable> items) {
	this.items = items;
    }

    public boolean isOnline() {
	// The null check comes first, so an album with no link counts as offline rather than throwing.
	return link != null && link.startsWith("http");
    }

    public static final Creator<AlbumParcelable> CREATOR = new Parcelable.Creator<AlbumParcelable>() {
	@Override
	public AlbumParcelable createFromParcel(Parcel source) {
	    return new AlbumParcelable(source);
	}

	@Override
	public AlbumParcelable[] newArray(int size) {
	    return new AlbumParcelable[size];
	}
    };
}
