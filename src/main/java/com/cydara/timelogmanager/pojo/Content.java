/*
 * Holds one timing log entry with its identifiers, event time, ad type and action, plus startTime
 * and loadTime. Entries sort by event_time, so a list of them can be put in event order.
 */
package com.cydara.timelogmanager.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips startTime and loadTime when reading or writing JSON, so these two values exist
 * only in memory.
 */
@JsonIgnoreProperties({"startTime","loadTime"})
public class Content implements Comparable<Content> {
    private String dfn;
    private String part_num;
    private Integer event_time;
    private String ad_type;
    private String action;
    private long startTime;
    private long loadTime;

    public String getDfn() {
        return dfn;
    }

    public void setDfn(String dfn) {
        this.dfn = dfn;
    }

    public String getPart_num() {
        return part_num;
    }

    public void setPart_num(String part_num) {
        this.part_num = part_num;
    }

    public Integer getEvent_time() {
        return event_time;
    }

    // Takes a primitive int, so once this setter is called event_time can no longer be null; it
    // stays null only if it is never set.
    public void setEvent_time(int event_time) {
        this.event_time = event_time;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    @Override
    public String toString() {
        return "Content{" +
                "dfn='" + dfn + '\'' +
                ", part_num='" + part_num + '\'' +
                ", event_time=" + event_time +
                ", ad_type='" + ad_type + '\'' +
                ", action='" + action + '\'' +
                ", startTime=" + startTime +
                ", loadTime=" + loadTime +
                '}';
    }

    // Orders entries ascending by event_time, so an entry at 5 sorts before one at 12. An entry
    // whose event_time was never set causes a NullPointerException here.
    @Override
    public int compareTo(Content another) {
        return this.getEvent_time().compareTo(another.getEvent_time());
    }
}
