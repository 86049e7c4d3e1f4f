/*
 * Rebuilds GeoTransition objects from a Parcel for the CREATOR field; the untyped interface
 * methods delegate to typed helpers that call the package-private constructor or allocate a
 * GeoTransition array.
 */
package com.dravitro.geosdk.transition;

import android.os.Parcel;
import android.os.Parcelable;

final class GeoTransitionCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return this.createGeoTransition(source);
	}

	public GeoTransition createGeoTransition(Parcel in) {
		return new GeoTransition(in);
	}

	@Override
	public Object[] newArray(int size) {
		return newGeoTransitionArray(size);
	}

	public GeoTransition[] newGeoTransitionArray(int size) {
		return new GeoTransition[size];
	}
	
}
