/*
 * Wraps a single lyrics string so that it can pass through a Parcel. It is written and read as one
 * string, so a null lyric comes back as null.
 */
package com.cyravan.csn.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information of a song page: its full lyrics as HTML.
 */
public class MusicInformationParcelable implements Parcelable {
    private String fulllyric;

    public MusicInformationParcelable() {
    }

    public MusicInformationParcelable(Parcel in) {
	this.fulllyric = in.readString();
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	// The only field, so the Parcel constructor reads just this one string back.
	dest.writeString(fulllyric);
    }

    public void setFulllyric(String fulllyric) {
	this.fulllyric = fulllyric;
    }

    public static final Creator<MusicInformationParcelable> CREATOR = new Parcelable.Creator<MusicInformationParcelable>() {
	@Override
	public MusicInformationParcelable createFromParcel(Parcel source) {
	    return new MusicInformationParcelable(source);
	}

	@Override
	public MusicInformationParcelable[] newArray(int size) {
	    return new MusicInformationParcelable[size];
	}
    };
}
