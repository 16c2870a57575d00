/*
 * Holds an interactive mode and an on/off flag, both settable, and parcels them in the order mode
 * then flag.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

public class InteractiveBundle implements Parcelable {

    private InteractiveMode mode;
    private boolean active = false;

    protected InteractiveBundle(Parcel in) {
        // Must stay first, matching writeToParcel, because the byte for active follows it.
        mode = (InteractiveMode) in.readParcelable(AdNature.class.getClassLoader());
        // The flag travels as one byte, and any nonzero byte reads back as true.
        active = in.readByte() != 0;
    }

    public static final Creator<InteractiveBundle> CREATOR = new Creator<InteractiveBundle>() {
        @Override
        public InteractiveBundle createFromParcel(Parcel in) {
            return new InteractiveBundle(in);
        }

        @Override
        public InteractiveBundle[] newArray(int size) {
            return new InteractiveBundle[size];
        }
    };

    public InteractiveMode getMode() {
        return mode;
    }

    public InteractiveBundle() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMode(InteractiveMode mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mode, flags);
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
