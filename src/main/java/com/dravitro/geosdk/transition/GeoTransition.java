/*
 * Holds one geofence transition (geofence name, string tags, entry or exit type) as a Parcelable
 * so it can be passed in Intent extras between services and broadcasts.
 */
package com.dravitro.geosdk.transition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GeoTransition implements Parcelable {
	
	/**
	 * setType receives the Play Services transition code, where enter and exit are 1 and 2,
	 * matching these constants.
	 */
	public static final int TYPE_ENTRY = 1;
	public static final int TYPE_EXIT = 2;
	
	private String geofenceName;
	private List tags;
	private int type;
	
	public static final Parcelable.Creator CREATOR = new GeoTransitionCreator();
	
	public GeoTransition() {
		
	}
	
	/**
	 * Must read in the same order writeToParcel writes: name, tag list, type; changing one side
	 * alone misaligns every later field.
	 */
	GeoTransition(Parcel in) {
		this.geofenceName = in.readString();
		this.tags = in.createStringArrayList();
		this.type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(geofenceName);
		dest.writeStringList(tags);
		dest.writeInt(type);
		
	}
	
	public String getGeofenceName() {
		return geofenceName;
	}
	
	public List getTags() {
		return tags;
	}
	
	public int getType() {
		return type;
	}
	
	public void setGeofenceName(String name) {
		this.geofenceName = name;
	}
	
	public void setTags(List tags) {
		this.tags = tags;
	}
	
	public void setType(int type) {
		this.type = type;
	}

}
