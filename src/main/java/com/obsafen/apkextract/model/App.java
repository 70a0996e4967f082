/*
 * Holds one installed app's details and lets them travel in a Parcel, for example inside a Bundle.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. The icon is
 * never written, so it is null after unparceling.
 */
package com.obsafen.apkextract.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class App implements Parcelable {
    public String name;
    public String path;
    public String packageName;
    public long size;
    public String installDate;
    public String updateDate;
    public boolean systemApp;
    public Drawable icon;

    public App() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any nonzero byte becomes
     * systemApp true.
     */
    protected App(Parcel in) {
        name = in.readString();
        path = in.readString();
        packageName = in.readString();
        size = in.readLong();
        installDate = in.readString();
        updateDate = in.readString();
        systemApp = in.readByte() != 0;
    }

    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeString(packageName);
        parcel.writeLong(size);
        parcel.writeString(installDate);
        parcel.writeString(updateDate);
        // The boolean is stored as a byte: 1 for true, 0 for false.
        parcel.writeByte((byte) (systemApp ? 1 : 0));
    }
}
