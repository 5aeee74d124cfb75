/*
 * Carries a notification's package name and message text as a Parcelable, written to a Parcel and
 * rebuilt from one through CREATOR.
 */
package com.obrelia.notifyavatar.free.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationParcel implements Parcelable {
    private String packageName;
    private String message;

    /**
     * Takes the message first and the package name second, the reverse of the order in which they
     * are written to the parcel.
     */
    public NotificationParcel(String message, String packageName) {
        this.message = message;
        this.packageName = packageName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing only one of the two
     * orders would swap the strings.
     */
    protected NotificationParcel(Parcel in) {
        packageName = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(message);
    }

    /**
     * Rebuilds instances for the platform; the two overrides delegate to the helper methods below.
     */
    public static final Creator<NotificationParcel> CREATOR = new Creator() {
        @Override
        public NotificationParcel createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public NotificationParcel readFromParcel(Parcel source) {
            return new NotificationParcel(source);
        }

        public NotificationParcel[] createArray(int size) {
            return new NotificationParcel[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
