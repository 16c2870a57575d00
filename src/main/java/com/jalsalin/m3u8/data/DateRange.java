/*
 * Holds one immutable date range record: an id, a class string, start and end dates, a duration
 * and planned duration, a map of client attributes, three byte lists and an end-on-next flag.
 * Values are collected in the mutable Builder, and build() hands them to the private constructor,
 * which reconciles start date, end date and duration before storing them. buildUpon() copies the
 * stored, already reconciled values back into a Builder so a modified copy can be made. The map
 * and lists are stored as the same objects that were passed in, so later changes to them show
 * through the getters, equals and hashCode.
 */
package com.jalsalin.m3u8.data;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DateRange {
    private final String mID;
    private final String mClass;
    private final Date mStartDate;
    private final Date mEndDate;
    private final long mDuration;
    private final long mPlannedDuration;
    private final Map<String, String> mClientAttributes;
    private final List<Byte> mScte35Cmd;
    private final List<Byte> mScte35Out;
    private final List<Byte> mScte35In;
    private final boolean mIsEndOnNext;

    /**
     * Reconciles the three timing inputs, with -1 meaning unset. With a start date, an end date
     * wins and the duration is recomputed in milliseconds: start 1000, end 4000 gives duration
     * 3000 whatever was passed. Start 1000, no end and duration 500 gives end 1500. Without a
     * start date nothing is derived, and the end date and duration are kept as given.
     */
    private DateRange(String id, String classStr, Date startDate, Date endDate, long duration,
                     long plannedDuration, Map<String, String> clientAttrs, List<Byte> scte35cmd,
                     List<Byte> scte35out, List<Byte> scte35in, boolean endOnNext) {
        this.mID = id;
        this.mClass = classStr;

        if (startDate != null) {
            this.mStartDate = startDate;

            // If the end date is available, the duration is derived from the start and end dates.
            if (endDate != null) {
                this.mEndDate = endDate;
                // The difference is not clamped, so an end date before the start date yields a
                // negative duration here.
                this.mDuration = this.mEndDate.getTime() - this.mStartDate.getTime();
            } else if (duration >= 0) {
                // No end date but a valid duration: derive the end date from the start date
                // and the duration.
                this.mEndDate = new Date(startDate.getTime() + duration);
                this.mDuration = duration;
            } else {
                // Neither end date nor duration is available: set end date and duration to
                // the default values.
                this.mEndDate = null;
                this.mDuration = -1;
            }
        } else {
            this.mStartDate = null;

            if (endDate != null) {
                this.mEndDate = endDate;
                // With no start date the end date cannot produce a duration, so only a passed
                // non-negative duration survives; anything negative becomes -1.
                this.mDuration = duration >= 0 ? duration : -1;
            } else {
                this.mEndDate = null;
                this.mDuration = duration < 0 ? -1 : duration;
            }
        }

        // Negative planned durations are normalized to -1 (unset).
        this.mPlannedDuration = plannedDuration >= 0 ? plannedDuration : -1;
        this.mClientAttributes = clientAttrs;
        this.mScte35Cmd = scte35cmd;
        this.mScte35Out = scte35out;
        this.mScte35In = scte35in;
        this.mIsEndOnNext = endOnNext;
    }

    public String getID() {
        return this.mID;
    }

    /**
     * An empty class string counts as absent, the same as null.
     */
    public boolean hasClass() { return this.mClass != null && this.mClass.length() > 0; }

    public String getClassStr() {
        return this.mClass;
    }

    public boolean hasStartDate() {
        return this.mStartDate != null;
    }

    public Date getStartDate() {
        return this.mStartDate;
    }

    public boolean hasEndDate() {
        return this.mEndDate != null;
    }

    public Date getEndDate() {
        return this.mEndDate;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public long getPlannedDuration() {
        return this.mPlannedDuration;
    }

    public Map<String, String> getClientAttributes() {
        return this.mClientAttributes;
    }

    /**
     * A null list and an empty list both report false, although getScte35Cmd may still return the
     * empty list.
     */
    public boolean hasScte35Cmd() {
        return this.mScte35Cmd != null && !this.mScte35Cmd.isEmpty();
    }

    public List<Byte> getScte35Cmd() {
        return this.mScte35Cmd;
    }

    public boolean hasScte35Out() {
        return this.mScte35Out != null && !this.mScte35Out.isEmpty();
    }

    public List<Byte> getScte35Out() {
        return this.mScte35Out;
    }

    public boolean hasScte35In() {
        return this.mScte35In != null && !this.mScte35In.isEmpty();
    }

    public List<Byte> getScte35In() {
        return this.mScte35In;
    }

    public boolean isEndOnNext() {
        return mIsEndOnNext;
    }

    /**
     * Because the stored values are already reconciled, the returned builder has both an end date
     * and a duration when a start date was set. For example, start 1000 with duration 500 stores
     * end 1500; buildUpon().withDuration(900).build() then keeps end 1500 and duration 500, since
     * the end date takes precedence.
     */
    public Builder buildUpon() {
        return new Builder(mID, mClass, mStartDate, mEndDate, mDuration, mPlannedDuration,
                mClientAttributes, mScte35Cmd, mScte35Out, mScte35In, mIsEndOnNext);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, so equal ranges always hash alike.
        return Objects.hash(mID, mClass, mStartDate, mEndDate, mDuration, mPlannedDuration,
                mClientAttributes, mScte35Cmd, mScte35Out, mScte35In, mIsEndOnNext);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DateRange)) {
            return false;
        }

        DateRange o = (DateRange) other;
        // Dates, map and lists are compared by their own equals, so two ranges with separately
        // built but equal lists are equal.
        return Objects.equals(mID, o.mID) &&
                Objects.equals(mClass, o.mClass) &&
                Objects.equals(mStartDate, o.mStartDate) &&
                Objects.equals(mEndDate, o.mEndDate) &&
                mDuration == o.mDuration &&
                mPlannedDuration == o.mPlannedDuration &&
                Objects.equals(mClientAttributes, o.mClientAttributes) &&
                Objects.equals(mScte35Cmd, o.mScte35Cmd) &&
                Objects.equals(mScte35Out, o.mScte35Out) &&
                Objects.equals(mScte35In, o.mScte35In) &&
                mIsEndOnNext == o.mIsEndOnNext;
    }

    @Override
    public String toString() {
        // A map of a=1 and b=2 renders as "( a=1 b=2)", with a leading space after the parenthesis
        // and order following the map's iteration; a null map prints as null.
        String attrsStr = null;
        if (mClientAttributes != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (Map.Entry<String, String> attr : mClientAttributes.entrySet()) {
                sb.append(" ");
                sb.append(attr.getKey());
                sb.append("=");
                sb.append(attr.getValue());
            }
            sb.append(")");
            attrsStr = sb.toString();
        }

        String scte35CmdHexStr = null;
        if (mScte35Cmd != null && mScte35Cmd.size() > 0) {
            // The capacity is only an initial size hint; the builder grows as hex digits are
            // appended.
            StringBuilder sb = new StringBuilder(mScte35Cmd.size() + "0x".length());
            sb.append("0x");
            for (byte b : mScte35Cmd) {
                // Bytes are sign-extended and not padded, so a byte of 5 appends "5" and a byte of
                // -16 appends "fffffff0".
                sb.append(Integer.toHexString(b));
            }
            scte35CmdHexStr = sb.toString();
        }

        String scte35OutHexStr = null;
        if (mScte35Out != null && mScte35Out.size() > 0) {
            StringBuilder sb = new StringBuilder(mScte35Out.size() + "0x".length());
            sb.append("0x");
            for (byte b : mScte35Out) {
                // Renders the out bytes the same way as the command bytes above.
                sb.append(Integer.toHexString(b));
            }
            scte35OutHexStr = sb.toString();
        }

        String scte35InHexStr = null;
        if (mScte35In != null && mScte35In.size() > 0) {
            StringBuilder sb = new StringBuilder(mScte35In.size() + "0x".length());
            sb.append("0x");
            for (byte b : mScte35In) {
                // Renders the in bytes the same way as the command bytes above.
                sb.append(Integer.toHexString(b));
            }
            scte35InHexStr = sb.toString();
        }

        // Null or empty byte lists print as null here, because their hex strings stay null.
        return "(DateRange" +
                " mID=" + mID +
                " mClass=" + mClass +
                " mStartDate=" + mStartDate +
                " mEndDate=" + mEndDate +
                " mDuration=" + mDuration +
                " mPlannedDuration=" + mPlannedDuration +
                " mClientAttributes=" + attrsStr +
                " mScte35Cmd=" + scte35CmdHexStr +
                " mScte35Out=" + scte35OutHexStr +
                " mScte35In=" + scte35InHexStr +
                " mIsEndOnNext=" + mIsEndOnNext + ")";
    }

    /**
     * Mutable and reusable: each setter overwrites one field and returns the same builder for
     * chaining.
     */
    public static class Builder {
        private String mID;
        private String mClass;
        private Date mStartDate;
        private Date mEndDate;
        private long mDuration;
        private long mPlannedDuration;
        private Map<String, String> mClientAttributes;
        private List<Byte> mScte35Cmd;
        private List<Byte> mScte35Out;
        private List<Byte> mScte35In;
        private boolean mIsEndOnNext;

        /**
         * Durations start at -1 so that an unset value is treated as absent by the constructor's
         * checks; id, class and dates start as null.
         */
        public Builder() {
            mPlannedDuration = -1;
            mDuration = -1;
            mScte35Cmd = null;
            mScte35In = null;
            mScte35Out = null;
            mClientAttributes = null;
            mIsEndOnNext = false;
        }

        /**
         * Used by buildUpon to seed a builder with an existing range's stored values.
         */
        private Builder(String id, String classStr, Date startDate, Date endDate, long duration,
                        long plannedDuration, Map<String, String> attrs, List<Byte> scte35cmd,
                        List<Byte> scte35out, List<Byte> scte35in, boolean endOnNext) {
            mID = id;
            mClass = classStr;
            mStartDate = startDate;
            mEndDate = endDate;
            mDuration = duration;
            mPlannedDuration = plannedDuration;
            mClientAttributes = attrs;
            mScte35Cmd = scte35cmd;
            mScte35Out = scte35out;
            mScte35In = scte35in;
            mIsEndOnNext = endOnNext;
        }

        public Builder withID(String id) {
            this.mID = id;
            return this;
        }

        public Builder withClass(String classStr) {
            this.mClass = classStr;
            return this;
        }

        public Builder withStartDate(Date startDate) {
            this.mStartDate = startDate;
            return this;
        }

        /**
         * When a start date is also set, this end date overrides any duration at build time.
         */
        public Builder withEndDate(Date endDate) {
            this.mEndDate = endDate;
            return this;
        }

        /**
         * Used only when there is no end date or no start date; a negative value ends up as -1.
         */
        public Builder withDuration(long duration) {
            this.mDuration = duration;
            return this;
        }

        /**
         * Negative values are normalized to -1 at build time, not here.
         */
        public Builder withPlannedDuration(long plannedDuration) {
            this.mPlannedDuration = plannedDuration;
            return this;
        }

        public Builder withClientAttributes(Map<String, String> attrs) {
            this.mClientAttributes = attrs;
            return this;
        }

        public Builder withScte35Cmd(List<Byte> scte35cmd) {
            this.mScte35Cmd = scte35cmd;
            return this;
        }

        public Builder withScte35Out(List<Byte> scte35out) {
            this.mScte35Out = scte35out;
            return this;
        }

        public Builder withScte35In(List<Byte> scte35in) {
            this.mScte35In = scte35in;
            return this;
        }

        public Builder withEndOnNext(boolean endOnNext) {
            this.mIsEndOnNext = endOnNext;
            return this;
        }

        /**
         * Each call creates a new DateRange, but ranges built from the same builder share its map
         * and list objects.
         */
        public DateRange build() {
            return new DateRange(mID, mClass, mStartDate, mEndDate, mDuration, mPlannedDuration,
                    mClientAttributes, mScte35Cmd, mScte35Out, mScte35In, mIsEndOnNext);
        }
    }
}
