/*
 * Loads a subtitle file on a background thread, parses it into timed cues and then polls the
 * player every 200 ms on the main looper, showing the text of every cue that covers the current
 * position. changeSubtitlePath first cancels the current track and captures the generation
 * counter; the parsed cues are applied on the main handler only if no later change or cancel has
 * bumped that counter since. show() passes text to the controller only when it differs from what
 * is already shown.
 */
package com.cydara.media.subtitles;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.view.controller.impl.SubtitleUIController;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Side-loaded subtitles: fetches a WebVTT (or SRT) file from a URL or local path, parses its cues
 * and, while set, shows the cue text for the player's position in the SubtitleUIController.
 */
public class SubtitleManager {
    private static final String TAG = "SubtitleManager";
    private static final int POLL_INTERVAL = 200;
    /**
     * Matches timing lines such as "00:01:02.500 --> 00:01:04,000", with optional hours and either
     * a dot or a comma before the fraction, so WebVTT and SRT both parse; find() also accepts text
     * after the end time.
     */
    private static final Pattern TIMING = Pattern.compile(
            "((?:\\d+:)?\\d+:\\d+[.,]\\d+)\\s*-->\\s*((?:\\d+:)?\\d+:\\d+[.,]\\d+)");

    private static class Cue {
        final long start;
        final long end;
        final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    private final AdaptivePlayer player;
    private final SubtitleUIController controller;
    /**
     * Main-looper handler: both the poll loop and the hand-over of parsed cues run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<Cue> cues;
    private String shownText = "";
    // Bumped by every change or cancel, so a download that finishes late is dropped.
    private volatile int generation;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The loop ends here once the cues are cleared, because nothing is reposted.
            if (cues == null) {
                return;
            }
            int position = player.getPosition();
            StringBuilder text = new StringBuilder();
            for (Cue cue : cues) {
                // Start is inclusive and end exclusive: a cue from 1000 to 2000 shows at 1000 but
                // not at 2000. Overlapping cues are joined with newlines in file order.
                if (position >= cue.start && position < cue.end) {
                    text.append(text.length() > 0 ? "\n" : "").append(cue.text);
                }
            }
            show(text.toString());
            // Reposts itself; removeCallbacks in cancelSubtitle is what breaks this chain.
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public SubtitleManager(AdaptivePlayer player, SubtitleUIController controller) {
        this.player = player;
        this.controller = controller;
    }

    public void changeSubtitlePath(final String path) {
        cancelSubtitle();
        // Read after cancelSubtitle has bumped the counter, so this download owns the new value.
        final int current = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Cue> parsed = load(path);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means loading failed; the earlier track was already
                        // cleared, so no subtitle shows.
                        if (current == generation && parsed != null) {
                            cues = parsed;
                            // Starts the poll chain at once, so the first text appears without
                            // waiting 200 ms.
                            poll.run();
                        }
                    }
                });
            }
        }, "SubtitleManager").start();
    }

    public void cancelSubtitle() {
        // Bumping the counter makes any download still in flight be dropped when it finishes.
        generation++;
        mHandler.removeCallbacks(poll);
        cues = null;
        show("");
    }

    private void show(String text) {
        // shownText starts empty, so cancelling with nothing shown makes no controller call.
        if (!text.equals(shownText)) {
            shownText = text;
            if (controller != null) {
                controller.setCaptionString(text);
            }
        }
    }

    private static List<Cue> load(String path) {
        HttpURLConnection connection = null;
        try {
            InputStream in;
            // A plain path has no scheme and is opened as a file; for a file URI only its path
            // part is used.
            String scheme = Uri.parse(path).getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                connection = (HttpURLConnection) new URL(path).openConnection();
                // Any status other than 200 counts as a failure and yields null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "subtitle " + path + ": HTTP " + connection.getResponseCode());
                    return null;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream("file".equals(scheme) ? Uri.parse(path).getPath() : path);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                return parse(reader);
            } finally {
                // Closing the reader closes the underlying stream; the connection itself is
                // released in the outer finally.
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "subtitle " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A cue is a timing line "start --> end" followed by its text lines up to a blank line. Tags
     * are dropped and the basic entities decoded.
     */
    private static List<Cue> parse(BufferedReader reader) throws java.io.IOException {
        List<Cue> result = new ArrayList<Cue>();
        String line;
        while ((line = reader.readLine()) != null) {
            Matcher matcher = TIMING.matcher(line);
            if (!matcher.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            // Collects text lines up to a blank line or end of file; the blank line is consumed
            // here, so the outer loop resumes after it. A cue with no text lines gets empty text.
            while ((line = reader.readLine()) != null && line.trim().length() > 0) {
                // Tags are stripped before entities are decoded, so "&lt;b&gt;" stays as a literal
                // "<b>"; "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
                text.append(text.length() > 0 ? "\n" : "").append(line.replaceAll("<[^>]*>", "")
                        .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
            }
            result.add(new Cue(toMillis(matcher.group(1)), toMillis(matcher.group(2)), text.toString()));
        }
        return result;
    }

    private static long toMillis(String time) {
        // Example "01:02:03,500": parts are 01, 02 and 03.500; seconds give 3500, then 2 x 60000
        // and 1 x 3600000, for 3723500. Without hours, "02:03.500" gives 123500.
        String[] parts = time.replace(',', '.').split(":");
        long millis = Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
        long unit = 60000;
        for (int i = parts.length - 2; i >= 0; i--, unit *= 60) {
            millis += Long.parseLong(parts[i]) * unit;
        }
        return millis;
    }
}
