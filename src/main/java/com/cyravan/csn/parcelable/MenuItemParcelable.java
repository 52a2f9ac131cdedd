/*
 * Describes one menu entry and builds its category's page URLs by appending fixed names to the
 * stored link. The is methods compare the type with a fixed word each. All five fields travel
 * through a Parcel in one fixed order.
 */
package com.cyravan.csn.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of the left menu, read from assets/music_menu.xml. The type names the screen it opens;
 * a music category's other lists are found under its link.
 */
public class MenuItemParcelable implements Parcelable {
    private int id;
    private int level;
    private String title;
    private String link;
    private String type;

    public MenuItemParcelable() {
    }

    /**
     * Reads must follow writeToParcel's order: id, level, title, link, type.
     */
    public MenuItemParcelable(Parcel in) {
	this.id = in.readInt();
	this.level = in.readInt();
	this.title = in.readString();
	this.link = in.readString();
	this.type = in.readString();
    }

    @Override
    public int describeContents() {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeInt(id);
	dest.writeInt(level);
	dest.writeString(title);
	dest.writeString(link);
	// The written order must match the Parcel constructor: two ints, then three strings.
	dest.writeString(type);
    }

    public void setId(int id) {
	this.id = id;
    }

    public int getLevel() {
	return level;
    }

    public void setLevel(int level) {
	this.level = level;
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

    public String getOriginalLink() {
	// The link exactly as stored, without any page suffix.
	return link;
    }

    public String getAlbumLink() {
	// Appends with no separator, so a link "x/" gives "x/albums.html" and a null link gives
	// "nullalbums.html".
	return link + "albums.html";
    }

    public String getNewestSharingLink(int page) {
	// Page 2 gives link + "share-2.html"; the page number is not checked, so 0 or a negative
	// number goes in as it is.
	return link + "share-" + page + ".html";
    }

    public String getNewestDownloadLink(int page) {
	return link + "download-" + page + ".html";
    }

    public boolean isDownloadMusic() {
	// Comparing from the literal makes every check false for a null type instead of throwing.
	return "download".equals(type);
    }

    public boolean isMyMusic() {
	return "my_music".equals(type);
    }

    public boolean isFavourite() {
	return "favourite".equals(type);
    }

    public boolean isVideo() {
	return "video".equals(type);
    }

    public boolean isBxh() {
	return "bxh".equals(type);
    }

    public boolean isHistory() {
	return "history".equals(type);
    }

    public boolean isBlank() {
	return "blank".equals(type);
    }

    public static final Creator<MenuItemParcelable> CREATOR = new Parcelable.Creator<MenuItemParcelable>() {
	@Override
	public MenuItemParcelable createFromParcel(Parcel source) {
	    return new MenuItemParcelable(source);
	}

	@Override
	public MenuItemParcelable[] newArray(int size) {
	    return new MenuItemParcelable[size];
	}
    };
}
