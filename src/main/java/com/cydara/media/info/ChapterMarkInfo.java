/*
 * A chapter title and start time that cannot be changed after construction, since there are no
 * setters. It is parcelable so a list of chapters can travel in a Bundle. CREATOR rebuilds each
 * mark through the protected Parcel constructor.
 */
package com.cydara.media.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chapter of a video: its title and its start time in milliseconds. Travels in the player bundle
 * under "chapter_mark_list".
 */
public class ChapterMarkInfo implements Parcelable {

    private String title;
    private long time;

    public ChapterMarkInfo(String title, long time) {
        this.title = title;
        this.time = time;
    }

    protected ChapterMarkInfo(Parcel in) {
        // The read order must match writeToParcel: title first, then time.
        title = in.readString();
        time = in.readLong();
    }

    public static final Creator<ChapterMarkInfo> CREATOR = new Creator<ChapterMarkInfo>() {
        @Override
        public ChapterMarkInfo createFromParcel(Parcel in) {
            return new ChapterMarkInfo(in);
        }

        @Override
        public ChapterMarkInfo[] newArray(int size) {
            return new ChapterMarkInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeLong(time);
    }
}
