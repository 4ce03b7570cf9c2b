/*
 * Rebuilds PatientRequest from a Parcel through its protected Parcel constructor and allocates
 * typed arrays for Android's Parcelable machinery.
 */
package com.torvovik.borsamnetwork.request;

import android.os.Parcel;
import android.os.Parcelable;

final class PatientRequestCreator implements Parcelable.Creator<PatientRequest> {
    @Override
    public PatientRequest createFromParcel(Parcel source) {
        return new PatientRequest(source);
    }

    @Override
    public PatientRequest[] newArray(int size) {
        return new PatientRequest[size];
    }
}
