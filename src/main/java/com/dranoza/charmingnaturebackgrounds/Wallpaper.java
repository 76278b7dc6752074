package com.dranoza.charmingnaturebackgrounds;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of tbl_wallpaper, as a page of the thumbnail grid holds it. Parcelable, so the rows of
 * a page travel to ThumbPageFragment in its arguments.
 */
public class Wallpaper implements Parcelable {

	public int _id;
	public int number;
	public int favorite;

	public Wallpaper() {
	}

	private Wallpaper(Parcel in) {
		_id = in.readInt();
		number = in.readInt();
		favorite = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeInt(number);
		dest.writeInt(favorite);
	}

	public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
		public Wallpaper createFromParcel(Parcel in) {
			return new Wallpaper(in);
		}

		public Wallpaper[] newArray(int size) {
			return new Wallpaper[size];
		}
	};
}
