/*
 * Carries a slate's type, text and duration as a read-only value that can cross processes as a
 * Parcelable. No setters exist, so only the Parcel constructor fills the fields. An instance from
 * the public constructor keeps a null type and text and a zero duration. The nested type enum
 * parcels itself by its ordinal.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvisorySlate implements Parcelable {
    private AdvisorySlateType type;
    private String text;
    private int duration;

    public AdvisorySlate() {
    }

    /**
     * Reads in the same order writeToParcel writes: type, text, duration.
     */
    protected AdvisorySlate(Parcel in) {
        type = (AdvisorySlateType) in.readParcelable(AdvisorySlateType.class.getClassLoader());
        text = in.readString();
        duration = in.readInt();
    }

    public static final Creator<AdvisorySlate> CREATOR = new Creator<AdvisorySlate>() {
        @Override
        public AdvisorySlate createFromParcel(Parcel in) {
            return new AdvisorySlate(in);
        }

        @Override
        public AdvisorySlate[] newArray(int size) {
            return new AdvisorySlate[size];
        }
    };

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeString(text);
        dest.writeInt(duration);
    }

    public int getDuration() {
        return duration;
    }

    public AdvisorySlateType getType() {
        return type;
    }

    public enum AdvisorySlateType implements Parcelable {
        IMAGE, VIDEO;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Creator<AdvisorySlateType> CREATOR = new Creator<AdvisorySlateType>() {
            @Override
            public AdvisorySlateType createFromParcel(Parcel in) {
                // Maps the stored ordinal back through values(), so IMAGE and VIDEO must keep
                // their order for parceled data to read back the same.
                return AdvisorySlateType.values()[in.readInt()];
            }

            @Override
            public AdvisorySlateType[] newArray(int size) {
                return new AdvisorySlateType[size];
            }
        };
    }
}
