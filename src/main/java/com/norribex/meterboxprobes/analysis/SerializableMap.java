/*
 * Writes the map as a count followed by key and value pairs, and reads them back in the same order
 * into a new HashMap. A null map is written as count 0 and comes back as an empty map, not as
 * null.
 */
package com.norribex.meterboxprobes.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the MAC to meter map through a saved instance state (stored with putParcelable).
 */
public class SerializableMap implements Parcelable {
    private Map<String, Class_DT72Device> map;

    public SerializableMap() {
    }

    protected SerializableMap(Parcel in) {
        map = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // The key is read before the value, matching the order in writeToParcel; reading them
            // in another order would misread the parcel.
            map.put(in.readString(), in.readParcelable(Class_DT72Device.class.getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reading constructor knows how many pairs follow.
        dest.writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, Class_DT72Device> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel in) {
            return new SerializableMap(in);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };

    public Map<String, Class_DT72Device> getMap() {
        return map;
    }

    public void setMap(Map<String, Class_DT72Device> map) {
        this.map = map;
    }
}
