/*
 * Carries one request's URL and its string parameters as a Parcelable, so they can be passed
 * between Android components. PatientRequestUtil fills it. writeToParcel and the Parcel
 * constructor must use the same field order: url, then the entry count, then each key followed by
 * its value.
 */
package com.torvovik.borsamnetwork.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 病人网络请求
 */
public class PatientRequest implements Parcelable {

    private String url;
    /**
     * Stored and returned by reference, not copied. A null map is written to a Parcel as zero
     * entries and comes back as an empty HashMap.
     */
    private Map<String, String> params;

    public static final Creator<PatientRequest> CREATOR = new PatientRequestCreator();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public PatientRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    @Override
    public String toString() {
        return "PatientRequest{" +
                "url='" + url + '\'' +
                ", params=" + params +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        Map<String, String> params = this.params == null ? new HashMap<>() : this.params;
        // The count goes first so the reading constructor knows how many strings follow; for
        // example, two entries give the int 2 and then four strings.
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public PatientRequest() {
    }

    protected PatientRequest(Parcel in) {
        this.url = in.readString();
        int paramSize = in.readInt();
        this.params = new HashMap<>(paramSize);
        for (int i = 0; i < paramSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.params.put(key, value);
        }
    }
}
