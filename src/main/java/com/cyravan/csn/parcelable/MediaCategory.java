/*
 * Holds one chart or video category with its songs and passes it between screens as a Parcel.
 * getPlaylist hands out the same list the category holds, so changes made through it show in the
 * category.
 */
package com.cyravan.csn.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A named chart or video category with its playlist. add and addMusic both append to the
 * playlist.
 */
public class MediaCategory implements Parcelable {
    private int id;
    private String title;
    private String link;
    private String type;
    /**
     * No setter replaces this list, so it is never null, and readTypedList in the Parcel
     * constructor can fill it.
     */
    private ArrayList<MusicParcelable> playlist = new ArrayList<MusicParcelable>();

    public MediaCategory() {
    }

    /**
     * Reads must follow writeToParcel's order: id, title, link, type, playlist.
     */
    public MediaCategory(Parcel in) {
	this.id = in.readInt();
	this.title = in.readString();
	this.link = in.readString();
	this.type = in.readString();
	in.readTypedList(playlist, MusicParcelable.CREATOR);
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
	dest.writeString(type);
	// The written order must match the Parcel constructor field for field.
	dest.writeTypedList(playlist);
    }

    public void setId(int id) {
	this.id = id;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public void setLink(String link) {
	this.link = link;
    }

    public void setType(String type) {
	this.type = type;
    }

    public ArrayList<MusicParcelable> getPlaylist() {
	return playlist;
    }

    public void add(MusicParcelable music) {
	playlist.add(music);
    }

    public void addMusic(MusicParcelable music) {
	playlist.add(music);
    }

    public static final Creator<MediaCategory> CREATOR = new Parcelable.Creator<MediaCategory>() {
	@Override
	public MediaCategory createFromParcel(Parcel source) {
	    return new MediaCategory(source);
	}

	@Override
	public MediaCategory[] newArray(int size) {
	    return new MediaCategory[size];
	}
    };
}
