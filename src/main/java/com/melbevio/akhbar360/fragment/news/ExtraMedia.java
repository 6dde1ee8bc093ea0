/*
 * Holds one extra media item of an article, with its URL, a type string and its pixel height and
 * width, and moves it through an Android Parcel. writeToParcel writes Url, MediaType, Height and
 * Width in that order.
 */
package com.melbevio.akhbar360.fragment.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.akhbar360.model.BaseModel;

public class ExtraMedia extends BaseModel  {
    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    public String Url;

    public String MediaType;

    public static final long serialVersionUID = 3;

	@Override
	public int describeContents() {
		return 0;
	}
	
    public int Height;

    public int Width;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try
		{
            dest.writeString(Url);
            dest.writeString(MediaType);
            dest.writeInt(Height);
            dest.writeInt(Width);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. If a read fails, the exception
	 * is printed and the remaining fields keep their defaults.
	 */
	public ExtraMedia(Parcel in) {
		try
		{
            Url = in.readString();
            MediaType = in.readString();
            Height = in.readInt();
            Width = in.readInt();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Rebuilds instances through the Parcel constructor and creates arrays of the requested size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        @Override
        public ExtraMedia createFromParcel(Parcel in) {  
            return new ExtraMedia(in);  
        }  
  
        @Override
        public ExtraMedia[] newArray(int size) {  
            return new ExtraMedia[size];  
        }  
    }; 
}
