/*
 * Holds a pair of subtitle strings and lets Android pass them between components as a Parcelable,
 * writing and reading the two fields through a Parcel in the same fixed order.
 */
package com.cydara.media.api.dataobject;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleItemObject implements Parcelable {
    private String firstText;
    private String secondText;

    /**
     * Reads the fields in the order writeToParcel wrote them, first then second; swapping the
     * order on either side would swap the texts.
     */
    public SubtitleItemObject(Parcel in ) {
        this.firstText = in.readString();
        this.secondText = in.readString();
    }

    public SubtitleItemObject(String first, String second) {
        firstText = first;
        secondText = second;
    }

    /**
     * @return the firstText
     */
    public String getFirstText() {
        return firstText;
    }

    /**
     * @return the secondText
     */
    public String getSecondText() {
        return secondText;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstText);
        dest.writeString(secondText);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Used by the Parcelable framework to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<SubtitleItemObject> CREATOR = new Creator() {
        @Override
        public SubtitleItemObject createFromParcel(Parcel in) {
            return new SubtitleItemObject(in);
        }

        @Override
        public SubtitleItemObject[] newArray(int size) {
            return new SubtitleItemObject[size];
        }
    };
}
