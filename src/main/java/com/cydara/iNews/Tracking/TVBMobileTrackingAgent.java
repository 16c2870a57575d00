/*
 * Keeps the native side of video tracking. Tag callbacks start, play, pause, stop and finish a
 * video, build per-video beacon URLs, send them as GET requests through ServerTaskManager, and
 * push heartbeat events with elapsed time into the Tag Manager data layer. All state is static, so
 * every instance shares one session. Parallel lists hold one entry per customVideoStart call, a
 * one-second Handler chain counts playback seconds, and a second, independent chain counts time
 * for the custom timer macros. customVideoStart must run before customVideoPlay, because the play
 * path indexes those lists and the interval schedule. comScore forwards to a StreamingAnalytics
 * instance.
 */
package com.cydara.iNews.Tracking;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.comscore.streaming.StreamingAnalytics;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVBMobileTrackingAgent {
    /**
     * Set by the constructor and read by the static timer and data-layer helpers, so it must be
     * set before any of them runs.
     */
    protected static Context context;
    protected static Container container;

    /**
     * True while the playback tick chain should run. A pending tick rechecks it, so clearing it
     * stops the counting.
     */
    protected static boolean startTimer = false;
    protected static boolean startTimer2 = false;

    /**
     * The string "null" (not a null reference) means no heartbeat intervals are configured, and
     * then heartbeats and data-layer pushes are skipped. Otherwise it holds "sec" or "min",
     * whichever container setting was read last.
     */
    protected static String timerType;
    /**
     * Query fragment appended to every beacon URL after the time value; it is reset to empty on
     * each video start.
     */
    protected static String newQueryString;

    /** Nielsen ci value for testing; "" sends the production one. */
    public static String isTesting = "";

    /**
     * The interval the heartbeat schedule settles on once the list is down to one entry.
     */
    protected static int lastInterval;
    /**
     * timespend counts seconds played since the start, and configTimespend counts seconds since
     * the last heartbeat or pause. The pair ending in 2 does the same for the custom timer.
     */
    protected static int timespend = 0;
    protected static int configTimespend = 0;
    protected static int timespend2 = 0;
    protected static int configTimespend2 = 0;

    /**
     * Parallel lists: index i across startType, playType, stopType, tag, timeKey and timeMultiple
     * describes the i-th customVideoStart call since the last stop or finish, so their sizes must
     * stay equal.
     */
    protected static List<String> startType = new ArrayList<>();
    protected static List<String> playType = new ArrayList<>();
    protected static List<String> stopType = new ArrayList<>();
    protected static List<String> tag = new ArrayList<>();
    protected static List<String> timeKey = new ArrayList<>();
    protected static List<Integer> timeMultiple = new ArrayList<>();
    /**
     * Heartbeat schedule in seconds; each tick compares only the head.
     */
    protected static List<Integer> interval = new ArrayList<>();

    protected static StreamingAnalytics cs = new StreamingAnalytics();

    /**
     * Created when the class initializes, so ticks run on the looper of that thread.
     */
    static Handler handler = new Handler();
    static Handler handler2 = new Handler();

    public TVBMobileTrackingAgent(Context context){
        this.context = context;
    }

    public void  comScore(Map<String, Object>parameters) {
        String functionName = String.valueOf(parameters.get("function"));

        // A missing position counts as 0; a non-numeric one throws NumberFormatException.
        Long label = (parameters.get("position") == null) ? 0 : Long.parseLong(String.valueOf(parameters.get("position")));

        Map<String, String> customParams = new HashMap<>();
        // Every key except "function" becomes a string label, including position.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if(!entry.getKey().equals("function")){
                customParams.put(entry.getKey(),String.valueOf(entry.getValue()));
            }
        }

        // An unknown or missing function name matches no case and does nothing.
        switch (functionName){
            case "start":
                cs.reset();
                cs.createPlaybackSession();
                cs.getPlaybackSession().setAsset(customParams);
                break;
            case "createsession":
                cs.createPlaybackSession(customParams);
                break;
            case "setsessionlabels":
                cs.getPlaybackSession().setLabels(customParams);
                break;
            case "setasset":
                cs.getPlaybackSession().setAsset(customParams);
                break;
            case "setassetlabels":
                cs.getPlaybackSession().getAsset().setLabels(customParams);
                break;
            case "play":
                cs.notifyPlay(label);
                break;
            case "pause":
                cs.notifyPause(label);
                break;
            case "bufferstart":
                cs.notifyBufferStart(label);
                break;
            case "bufferstop":
                cs.notifyBufferStop(label);
                break;
            case "seekstart":
                cs.notifySeekStart(label);
                break;
            case "end":
                cs.notifyEnd(label);
                break;
            case "custom":
                cs.notifyCustomEvent(label, customParams);
                break;
            case "reset":
                cs.reset();
                break;
        }
    }

    public void customPVTag(Map<String, Object> parameters) {
        // No separator is inserted between the domain and the first pair, so the domain value must
        // already end where the parameters begin. Later pairs are joined with '&'.
        String urlString = parameters.get("tvbTrackingDomain").toString();
        int i = 0;
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if(!entry.getKey().equals("tvbTrackingDomain")) {
                String param = entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString());
                urlString = (i == 0) ? (urlString + param) : (urlString + "&" + param);
                i++;
            }
        }

        doUrlRequest(urlString);
    }

    /**
     * Registers one more tracked stream and reloads the heartbeat schedule. The counters and query
     * fragment reset, but the parallel lists only grow, so two starts before a stop keep two URL
     * sets that play and finish both send.
     */
    public void customVideoStart(Map<String, Object> parameters) {
        timespend = 0;
        configTimespend = 0;
        newQueryString = "";
        interval.clear();

        startType.add(parameters.get("startType").toString());
        playType.add(parameters.get("playType").toString());
        stopType.add(parameters.get("stopType").toString());
        timeKey.add(parameters.get("timeKey").toString());
        timeMultiple.add(Integer.parseInt(parameters.get("timeMultiple").toString()));

        String urlString = parameters.get("tvbTrackingDomain").toString();
        int i = 0;
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            // Control keys and heartbeatInterval stay out of the beacon URL; every other key is
            // sent as a query pair.
            if(!entry.getKey().matches("^(tvbTrackingDomain|startType|playType|stopType|timeKey|heartbeatInterval|timeMultiple)$")) {
                String param = entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString());
                urlString = (i == 0) ? (urlString + param) : (urlString + "&" + param);
                i++;
            }
        }
        tag.add(urlString);

        TagManager tagManager = TagManager.getInstance(context);
        DataLayer datalayer = tagManager.getDataLayer();

        // _ua and upid must be present, since toString on a missing one throws before the push.
        datalayer.push(DataLayer.mapOf(
                "ua", parameters.get("_ua").toString(),
                "upid", parameters.get("upid").toString()
        ));

        TagManager.getInstance(context).dispatch();

        // Stays "null" if neither container string lists an interval, which leaves heartbeats off.
        this.timerType = "null";

        container  = ContainerHolderSingleton.getContainerHolder().getContainer();
        String sec_interval_container =  container.getString("sec_interval");
        String min_interval_container =  container.getString("min_interval");

        // An empty setting splits to one empty element, so this check skips it. Example:
        // sec_interval "10, 30" and min_interval "1" give interval [10, 30, 60], lastInterval 60
        // and timerType "min".
        if (sec_interval_container.split(",")[0].length() != 0) {
            for (int j = 0; j < sec_interval_container.split(",").length; j++) {
                interval.add(Integer.parseInt(sec_interval_container.split(",")[j].trim()));
            }
            this.lastInterval = interval.get(interval.size() - 1);
            this.timerType = "sec";
        }

        if (min_interval_container.split(",")[0].length() != 0) {
            for (int j = 0; j < min_interval_container.split(",").length; j++) {
                interval.add(Integer.parseInt(min_interval_container.split(",")[j].trim()) * 60);
            }
            this.lastInterval = interval.get(interval.size() - 1);
            this.timerType = "min";
        }

    }

    /**
     * Zero elapsed seconds marks the first play after a start, stop or finish, so the start beacon
     * goes out only then; later resumes only restart the tick chain.
     */
    public void customVideoPlay() {
        TagManager.getInstance(context).getDataLayer().push("event", "nqsTrigger");

        if (timespend == 0) {
            for (int i = 0; i < tag.size();i++) {
                // Beacon layout: the stored URL, '&', the start type text as given, '&', then the
                // time key '=' seconds times multiple, then the query fragment. At zero seconds
                // the time value is 0.
                String urlString = tag.get(i) + "&" + startType.get(i) + "&" + timeKey.get(i) + "=" + ((timespend * timeMultiple.get(i))) + newQueryString;
                doUrlRequest(urlString);
            }

            pushDatalayer("sdkFuncCall", timespend, configTimespend);
        }

        // The flag stops a second play from starting a parallel chain that would count twice as
        // fast.
        if (!startTimer) {
            startTimer = true;
            timer();
        }

    }

    public void customVideoPause() {
        startTimer = false;
        // Drops the pending tick, so no second is counted after the pause.
        handler.removeCallbacksAndMessages(null);

        int durationValue = this.timespend;
        int intervalValue = this.configTimespend;

        // Subtracts the part of the current interval already played, so after resuming the next
        // heartbeat fires on the remainder. For example, a head of 30 paused at 12 becomes 18.
        if (!interval.isEmpty()) interval.set(0, interval.get(0) - intervalValue);

        // Resets the interval counter to match the shortened head, so the next heartbeat fires on
        // the remaining seconds.
        this.configTimespend = 0;

        pushDatalayer("sdkFuncCall", durationValue, intervalValue);
    }

    public void customVideoStop() {
        // The values are captured before the reset, so the pushed event reports the session that
        // just stopped.
        int durationValue = this.timespend;
        int intervalValue = this.configTimespend;

        this.timespend = 0;
        this.configTimespend = 0;

        pushDatalayer("sdkFuncCall", durationValue, intervalValue);

        // Set after the push, because pushDatalayer skips everything once timerType is "null".
        this.timerType = "null";
        startTimer = false;
        handler.removeCallbacksAndMessages(null);
        clearArray();
    }

    public void customVideoFinish() {
        TagManager.getInstance(context).getDataLayer().push("event", "nqsTrigger");
        // Unlike stop, finish sends the stopType beacon for each stream with the final elapsed
        // time before resetting.
        for (int i = 0; i < tag.size();i++) {
            String urlString = tag.get(i) + "&" + stopType.get(i) + "&" + timeKey.get(i) + "=" + ((timespend * timeMultiple.get(i))) + newQueryString;
            doUrlRequest(urlString);
        }

        int durationValue = this.timespend;
        int intervalValue = this.configTimespend;

        this.timespend = 0;
        this.configTimespend = 0;

         pushDatalayer("sdkFuncCall", durationValue, intervalValue);

        this.timerType = "null";
        startTimer = false;
        handler.removeCallbacksAndMessages(null);
        clearArray();
    }

    /**
     * The listener is empty, so the request's outcome never reaches the caller.
     */
    private static void doUrlRequest(String urlString) {
        ServerTaskManager manager = new ServerTaskManager();
        // Listener for this task
        TVBServerTaskListener listener = new TVBServerTaskListener() {
            public void onStart () {
            }
            public void onSuccess (String result) {
            }
            public void onError (String error, String log, String msg) {
            }
        };
        manager.startTask(urlString, new HashMap(), new HashMap(), listener);
    }

    /**
     * Ticks once per 1000 ms while startTimer is set. Each tick posts the next one. Clearing
     * startTimer and removing the pending tick ends the chain.
     */
    private static void timer(){

        if (startTimer) {
            handler.postDelayed(new Runnable(){

                public void run(){
                    if (startTimer) {
                        TagManager.getInstance(context).getDataLayer().push("event", "nqsTrigger");

                        timespend ++;
                        configTimespend ++;

                        // timerType is checked first, so interval.get(0) is never read when no
                        // schedule was loaded. Example with [10, 30, 60]: heartbeats at 10, 40 and
                        // 100 seconds, then every 60.
                        if (!timerType.equals("null") && configTimespend == interval.get(0)) {
                            int durationValue = timespend;
                            int intervalValue = configTimespend;

                            configTimespend = 0;

                            pushDatalayer("sdkHeartBeat", durationValue, intervalValue);

                            // The last entry is never removed, so the final interval repeats.
                            if (interval.size() > 1) {
                                interval.remove(0);
                            }

                            //last interval
                            if (interval.size() == 1 && interval.get(0) != lastInterval) {
                                interval.set(0, lastInterval);
                            }
                        }

                        // Play beacons go out every 10 seconds of total playback, independent of
                        // the heartbeat schedule.
                        if (timespend % 10 == 0) {
                            for (int i = 0; i < tag.size();i++) {
                                String urlString = tag.get(i) + "&" + playType.get(i) + "&" + timeKey.get(i) + "=" + ((timespend * timeMultiple.get(i))) + newQueryString;
                                doUrlRequest(urlString);
                            }
                        }

                        // Each tick schedules the next one, so a running chain keeps a single
                        // pending tick.
                        timer();
                    }
                }

            }, 1000);
        }
    }

    public void setNewQueryString(String queryString){
        newQueryString = queryString;
    }

    public void customTimerStart(){
        // The counters reset even if the chain is already running, while the flag keeps a restart
        // from adding a second chain.
        timespend2 = 0;
        configTimespend2 = 0;

        if (!startTimer2) {
            startTimer2 = true;
            timer2();
        }
    }

    public void customTimerStop(){
        startTimer2 = false;
        handler2.removeCallbacksAndMessages(null);
    }

    public String getCustomDuration() {
        return String.valueOf(timespend2);
    }

    public String getCustomFormatDuration() {
        return timeFormatted(timespend2);
    }

    /**
     * Reading resets the counter, so each evaluation returns the seconds since the previous one or
     * since the timer started.
     */
    public String getCustomInterval() {
        int intervalValue = this.configTimespend2;
        this.configTimespend2 = 0;

        return String.valueOf(intervalValue);
    }

    public String getCurrentTime(String timeFormat){
        // timeFormat is a SimpleDateFormat pattern, and an invalid one throws
        // IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);

        return sdf.format(new Date());
    }

    private static void timer2(){
        if (startTimer2) {
            handler2.postDelayed(new Runnable(){

                public void run(){
                    if (startTimer2) {

                        timespend2 ++;
                        configTimespend2 ++;

                        timer2();
                    }
                }

            }, 1000);
        }
    }

    private static void pushDatalayer(String eventName, int durationValue, int intervalValue) {
        // No event is pushed while timerType is "null", which covers videos without a configured
        // schedule.
        if (!timerType.equals("null")) {
            TagManager.getInstance(context).getDataLayer()
                    .pushEvent(
                            eventName,
                            DataLayer.mapOf(
                                    "interval", intervalValue,
                                    "duration", durationValue,
                                    "formatDuration", timeFormatted(durationValue)
                            )
                    );
            TagManager.getInstance(context).dispatch();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to at least two digits; hours do
     * not wrap. Example: 3725 gives 01:02:05.
     */
    private static String timeFormatted(int duration){
        int sec = duration % 60;
        int min = (duration / 60) % 60;
        int hour= (duration / 60 / 60);

        String sec1 = String.format("%02d", hour);
        String sec2 = String.format("%02d", min);
        String sec3 = String.format("%02d", sec);

        String formatDuration = sec1 + ":" + sec2 + ":" + sec3;

        return formatDuration;
    }

    /**
     * Empties every parallel list and the schedule, so the next customVideoStart begins a fresh
     * set.
     */
    private static void clearArray() {
        startType.clear();
        playType.clear();
        stopType.clear();
        tag.clear();
        timeKey.clear();
        timeMultiple.clear();
        interval.clear();
    }

    /**
     * Splits each key at commas, treats the parts as regexes, matches them position by position
     * against the comma-separated datalayer value, and logs the value of each entry that matches.
     * Example: datalayer "news,local" and key "news,.*" match.
     */
    public static void dynamicScnName(final Map<String, Object> param){
        String datalayerString = param.get("datalayer").toString();

        // Limit -1 keeps trailing empty fields, so positions stay aligned with the pattern list.
        List<String> elements = new ArrayList<String>(Arrays.asList(datalayerString.split(",",-1)));

        for (Map.Entry<String, Object> entry : param.entrySet()) {
            if (!entry.getKey().equals("datalayer")) {
                Boolean matchFound = false;

                List<String> arrParam = new ArrayList<String>(Arrays.asList((entry.getKey()).split(",")));

                for (int counter = 0; counter < arrParam.size(); counter++) {
                    // Only as many positions as the key has are compared. The first position sets
                    // the starting value, and later positions can only clear it, since &= true
                    // keeps it and &= false clears it. A miss at the first position leaves it
                    // false.
                    if (elements.get(counter).matches(arrParam.get(counter)) && counter == 0) {
                        matchFound = true;
                    }else if  (elements.get(counter).matches(arrParam.get(counter))){
                        matchFound &= true;
                    }else{
                        matchFound &= false;
                    }
                }

                if (matchFound) {
                    Log.e("Result scnName", entry.getValue().toString());
                }

            }
        }
    }
}
