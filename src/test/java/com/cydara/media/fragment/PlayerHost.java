/*
 * Drives a player fragment under Robolectric as a device would, and records what the fragment
 * reports. host puts the fragment into a single reused activity, makes this host current so the
 * MediaPlayer shadow can report to it, and then settles. settle advances the main looper by the
 * real time that passed, hands surfaces to shown SurfaceViews and, while watch is on, prints
 * changes to the overlays, seeks and U-shape. The listener callbacks append lines to events, which
 * until polls, and device, tap, swipe and drag act on the player between settles. The MediaPlayer
 * shadow reads durations and renditions from the stream's playlist, and the SurfaceView shadow
 * supplies a real Surface.
 */
package com.cydara.media.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cydara.media.constant.BundleKey;
import com.cydara.media.display.HdmiListener;
import com.cydara.media.player.AdaptivePlayer;
import com.cydara.media.player.mediaplayer.VideoRenderer;
import com.cydara.mediaplayer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts a player fragment in a FragmentActivity as a device does, for the player tests and the player library
 * example: the listeners record each callback, the main thread runs on a clock that follows real time, shown
 * SurfaceViews get their surface, and MediaPlayer learns a stream's duration from its playlist. Its device steps
 * and the watch over what the player shows serve both examples.
 * Needs {@code @Config(shadows = {PlayerHost.DeviceSurfaceView.class, PlayerHost.DeviceMediaPlayer.class})}.
 */
public class PlayerHost implements BaseVideoPlayerFragment.TvbPlayerLifeCycleListener,
        BaseVideoPlayerFragment.TvbPlayerTrackingController {
    /**
     * Every callback line in order, including device select/deselect lines and subtitle errors
     * that the shadow may add from its own thread; the copy-on-write list lets until iterate while
     * new lines arrive.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * When set, record also prints each line with the fragment's position.
     */
    public boolean print;
    public BaseVideoPlayerFragment fragment;
    /** The host of the fragment playing now; the device reports to it. */
    static PlayerHost current;
    /**
     * SurfaceViews that have been sent surfaceCreated and not yet surfaceDestroyed; surfaces keeps
     * this set in step with which views are shown.
     */
    private final Set<SurfaceView> created = new HashSet<>();
    /** The activity hosting the player; a later fragment takes the place of the one before. */
    private FragmentActivity activity;
    /** While true, settle prints what the player shows as it changes: overlays, and the main video's seeks and U-shape. */
    public boolean watch;
    /**
     * The last overlay and U-shape text that watch printed, so that it prints only changes; path
     * is the video path seen at the last check.
     */
    private String overlays = "", shape = "full size", path;
    /**
     * Player position and uptime at the last watch check; position starts at -1, so no seek is
     * reported before a first sample.
     */
    private long position = -1, time;
    /**
     * The active network as found on the first network step, kept so that network=true can restore
     * it after network=false cleared it.
     */
    private NetworkInfo network;
    /**
     * Ids of displays added by display=add; display=remove takes the newest first.
     */
    private final List<Integer> displays = new ArrayList<>();
    /**
     * The focus request whose listener abandoned focus in answer to a change; later audioFocus
     * steps treat it as no holder.
     */
    private ShadowAudioManager.AudioFocusRequest gaveUp;

    /** TVBPlayerWrapperFragment.getVodBundle's main keys for this URL, DRM from drmType; no Conviva or default_* keys. */
    public static Bundle bundle(String url, String title, boolean live, VideoPlayerFactory.DrmType drmType) {
        Bundle bundle = new Bundle();
        bundle.putString(BundleKey.VIDEO_PATH, url);
        bundle.putInt(BundleKey.START_TIME, 0);
        bundle.putString(BundleKey.TITLE, title);
        bundle.putBoolean(BundleKey.IS_LIVE, live);
        // True for every DRM type but PLAIN, so it always agrees with DRM_TYPE.
        bundle.putBoolean(BundleKey.IS_DRM, drmType != VideoPlayerFactory.DrmType.PLAIN);
        bundle.putBoolean(BundleKey.ENABLE_LIVEAD, false);
        bundle.putSerializable(BundleKey.DRM_TYPE, drmType);
        bundle.putIntegerArrayList(BundleKey.BREAK_POINT_LIST, new ArrayList<>());
        bundle.putString(BundleKey.MEMBER_TOKEN, "member-token");
        bundle.putString(BundleKey.MEMBER_ID, "12345678");
        bundle.putString(BundleKey.UUID, "uuid");
        bundle.putInt(BundleKey.HLS_VERSION, 4);
        bundle.putString(BundleKey.AUDIO_LANGUAGE, "zh");
        bundle.putStringArray(BundleKey.BLOCK_MIRRORING_LIST, new String[]{"mps"});
        bundle.putInt(BundleKey.VR_MODE, 0);
        return bundle;
    }

    public void host(BaseVideoPlayerFragment fragment) throws InterruptedException {
        this.fragment = fragment;
        current = this;
        // Each MediaPlayer created from now on gets its duration, or its I/O error, from the
        // stream at its data source URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(ReflectionHelpers.getField(source, "dataSource")));
        // Created once: the next host replaces the fragment inside the same activity, so the
        // activity keeps running between fragments.
        if (activity == null) activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // One second lets the fragment's lifecycle and its first main-thread work run before the
        // caller acts.
        settle(1);
    }

    /** Runs the main thread for this long, its clock following real time; shown SurfaceViews get their surface. */
    public void settle(double seconds) throws InterruptedException {
        // Each round sleeps, then idles the looper for exactly the wall time since the last round;
        // e.g. a 10 ms sleep that takes 13 ms advances the clock 13 ms, so one second of settling
        // moves the clock about one second.
        for (long now = System.currentTimeMillis(), end = now + (long) (seconds * 1000), then; now < end; ) {
            Thread.sleep(10);
            then = now;
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
            // Checked every round, so a SurfaceView gets its surface within one round of being
            // shown and loses it within one round of being hidden.
            if (fragment.getView() != null) surfaces(fragment.getView());
            if (watch && fragment.getView() != null) watch();
        }
    }

    /**
     * Prints the watermark and no-network overlays over the player when they change; while the main video plays, each
     * seek and each U-shape change of the video's size (the ad view in fl_adplaceholder), with the live programme time.
     */
    private void watch() {
        View watermark = view("watermark_text");
        ArrayList<View> offline = new ArrayList<>();
        // The no-network overlay is found by its text anywhere in the fragment's view, whatever
        // its id.
        fragment.getView().findViewsWithText(offline, fragment.getString(R.string.no_network), View.FIND_VIEWS_WITH_TEXT);
        // E.g. a shown watermark 'ABC' with the overlay gives "watermark 'ABC' no-network"; the
        // overlay alone gives "no-network" after trim; neither gives "", which is printed as none.
        String shown = ((watermark != null && watermark.isShown() ? "watermark '" + ((TextView) watermark).getText() + "'" : "")
                + (offline.isEmpty() ? "" : " no-network")).trim();
        if (!shown.equals(overlays)) {
            System.out.println("  overlays: " + ((overlays = shown).isEmpty() ? "none" : shown) + " (position " + fragment.getPosition() + " ms)");
        }
        AdaptivePlayer player = fragment.getPlayer();
        if (player == null) return;
        // The position expected if playback ran on at normal speed since the last check: e.g.
        // 10000 ms seen 1000 ms of uptime ago gives 11000.
        long now = SystemClock.uptimeMillis(), expected = position + now - time;
        // A jump of over 1500 ms from that expectation, on the same path while playing, counts as
        // a seek; position > 0 skips the first sample, and a change of path is not reported.
        if (position > 0 && player.isPlaying() && player.getVideoPath() != null && player.getVideoPath().equals(path)
                && Math.abs(player.getPosition() - expected) > 1500) {
            System.out.println("  seek " + position + " -> " + player.getPosition() + " ms" + date());
        }
        // Stored after the check, so the next round compares against this one.
        path = player.getVideoPath();
        position = player.getPosition();
        time = now;
        View video = view("surface");
        // Without both views there is no U-shape to report, and shape keeps its last value.
        if (video == null || view("fl_adplaceholder") == null) return;
        // Anything under full width counts as a U-shape: a scaleX of 0.75 with one child gives
        // "video at 75%, 1 ad view in fl_adplaceholder".
        shown = video.getScaleX() < 1 ? "video at " + Math.round(video.getScaleX() * 100) + "%, "
                + ((ViewGroup) view("fl_adplaceholder")).getChildCount() + " ad view in fl_adplaceholder" : "full size";
        if (!shown.equals(shape)) System.out.println("  u-shape: " + (shape = shown) + date());
    }

    /** " at HH:mm:ss", the live player's program date-time (UTC), if it has one. */
    public String date() {
        long date = fragment.getPlayer() == null ? 0 : fragment.getPlayer().getCurrentDateTime();
        // Values below 10^12 ms, including the 0 used when there is no player, give an empty
        // string; other values are shown in UTC to the second.
        return date < 1000000000000L ? "" : " at " + LocalTime.ofInstant(Instant.ofEpochMilli(date), ZoneOffset.UTC).withNano(0);
    }

    /**
     * A device step, as the system acts: network=false|true (the active network goes or comes back, with the
     * connectivity broadcast), audioFocus=loss|loss_transient|gain (the focus holder is told of the change; one that
     * gave focus up holds it no more), hdmi=true|false (the HDMI plug broadcast), display=add|remove (a second
     * display comes or goes). False for another step.
     */
    public boolean device(String name, String value) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (name.equals("network")) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Captured only once, so later network=false steps don't overwrite it with null.
            if (network == null) network = manager.getActiveNetworkInfo();
            // false clears the active network; true puts back the saved one.
            shadowOf(manager).setActiveNetworkInfo(Boolean.parseBoolean(value) ? network : null);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (name.equals("audioFocus")) {
            ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            ShadowAudioManager.AudioFocusRequest holder = audio.getLastAudioFocusRequest();
            // There is nothing to tell if no one asked for focus or if the last asker already gave
            // it up.
            if (holder == null || holder == gaveUp) {
                System.out.println("  no audio focus holder");
                return true;
            }
            // Cleared first, so that a non-null value after the callback can only come from the
            // listener abandoning focus during it.
            ReflectionHelpers.setField(audio, "lastAbandonedAudioFocusListener", null);
            // The value names an AudioManager constant: loss_transient becomes
            // AUDIOFOCUS_LOSS_TRANSIENT, and an unknown value throws NoSuchFieldException.
            holder.listener.onAudioFocusChange(AudioManager.class.getField("AUDIOFOCUS_" + value.toUpperCase()).getInt(null));
            if (audio.getLastAbandonedAudioFocusListener() == holder.listener) gaveUp = holder;
        } else if (name.equals("hdmi")) {
            context.sendBroadcast(new Intent(HdmiListener.ACTION_HDMI_PLUGGED)
                    .putExtra(HdmiListener.EXTRA_HDMI_PLUGGED_STATE, Boolean.parseBoolean(value)));
        } else if (name.equals("display")) {
            // Adds a 1920x1080 dp display; remove does nothing when none has been added.
            if (value.equals("add")) displays.add(ShadowDisplayManager.addDisplay("w1920dp-h1080dp"));
            else if (!displays.isEmpty()) ShadowDisplayManager.removeDisplay(displays.remove(displays.size() - 1));
        } else {
            return false;
        }
        return true;
    }

    /** Settles until a callback line starting with one of these has come (true), or the seconds are up. */
    public boolean until(double seconds, String... lines) throws InterruptedException {
        // The check runs before each 0.1 s settle, so a line already in events, even one from
        // before this call, returns true at once; the deadline is checked only between settles, so
        // the wait can run over by one settle.
        for (long end = System.currentTimeMillis() + (long) (seconds * 1000); System.currentTimeMillis() < end; settle(0.1)) {
            for (String event : events) {
                for (String line : lines) if (event.startsWith(line)) return true;
            }
        }
        return false;
    }

    private void surfaces(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) surfaces(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof SurfaceView && view.isShown() != created.contains(view)) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // True when the view has just become shown, because add succeeds; when it has just
            // become hidden, add fails and remove succeeds, so create is false and the view leaves
            // the set.
            boolean create = created.add((SurfaceView) view) || !created.remove(view);
            // Iterates over a copy of the callback list, so a callback that adds or removes
            // callbacks doesn't disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
                if (create) callback.surfaceCreated(holder);
                else callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Taps the middle of the player. */
    public void tap() {
        View root = fragment.getView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same instant at the view's centre; e.g. a 1080x608 view is tapped
            // at 540, 304.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, root.getWidth() / 2f, root.getHeight() / 2f, 0));
        }
    }

    /** The text of the WebVTT cues the shown subtitle widget on the video's HYSurfaceView draws, one line each. */
    public String inStreamCues() {
        StringBuilder text = new StringBuilder();
        View surface = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.video_renderer);
        // The subtitle widget and its visibility flag are read by field name from the renderer's
        // surface; no renderer, no widget or a hidden widget gives an empty string.
        Object widget = surface == null ? null : ReflectionHelpers.getField(((VideoRenderer) surface).getSurface(), "mSubtitleWidget");
        if (widget == null || !(boolean) ReflectionHelpers.getField(((VideoRenderer) surface).getSurface(), "mSubtitleVisible")) return "";
        // The keys are copied before reading; each cue adds its lines, and the lines of all cues
        // are joined by " / ", e.g. lines Hello and World give "Hello / World".
        for (Object cue : new ArrayList<>(((Map<?, ?>) ReflectionHelpers.getField(widget, "mCueBoxes")).keySet())) {
            for (Object[] line : (Object[][]) ReflectionHelpers.getField(cue, "mLines")) {
                text.append(text.length() > 0 ? " / " : "");
                // The spans of a line are joined with no separator.
                for (Object span : line) text.append((String) ReflectionHelpers.getField(span, "mText"));
            }
        }
        return text.toString();
    }

    /** A finger drawn across the middle of the player, a third of its width to the right. */
    public void swipe() {
        View root = fragment.getView();
        long now = SystemClock.uptimeMillis();
        // On a 900 px wide view the finger goes 300, 450 and 600 and lifts at 600, along the
        // vertical middle.
        float x = root.getWidth() / 3f, y = root.getHeight() / 2f;
        for (float[] move : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, 1.5f * x}, {MotionEvent.ACTION_MOVE, 2 * x}, {MotionEvent.ACTION_UP, 2 * x}}) {
            // Arguments are evaluated left to right, so each event's time is 50 ms after the
            // previous one, the last coming 200 ms after the first start time.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, (int) move[0], move[1], y, 0));
        }
    }

    /** Drags the seek bar with this id name to this progress, as a finger does. */
    public void drag(String idName, int progress) {
        SeekBar bar = (SeekBar) view(idName);
        // The listener that the fragment registered, taken from the shadow, so the three calls
        // below reach it directly.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // The progress is set, then reported as coming from the user, between the start and stop
        // of tracking, in the order a finger produces them.
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** The fragment's view with this id name, e.g. play_button_layout: the first one shown, else the first one. */
    public View view(String idName) {
        int id = fragment.getResources().getIdentifier(idName, "id", fragment.getActivity().getPackageName());
        View shown = find(fragment.getView(), id);
        // With no shown match this returns the first match of any visibility, or null if there is
        // none.
        return shown != null ? shown : fragment.getView().findViewById(id);
    }

    private static View find(View view, int id) {
        // Depth first with a parent before its children, so a shown parent with the id wins over a
        // shown child with the same id.
        if (view.getId() == id && view.isShown()) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * What a device's media framework reads from a stream: its playlist's duration (an MP4: its movie header's);
     * unreadable → an I/O error as it starts.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(String url) {
        // The whole stream is read; a master playlist is followed to its first variant, and that
        // variant's duration is used instead.
        try (InputStream in = new URL(url).openStream()) {
            byte[] data = in.readAllBytes();
            String variant = master(url, new String(data, StandardCharsets.UTF_8), null);
            if (variant != null) return mediaInfo(variant);
            int mvhd = new String(data, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            ByteBuffer box = ByteBuffer.wrap(data);
            // Version-0 movie header fields after the box type: the timescale at +16 and the
            // duration at +20; e.g. a timescale of 1000 and a duration of 60000 give 60000 ms.
            if (mvhd > 0) return new ShadowMediaPlayer.MediaInfo((int) (1000L * box.getInt(mvhd + 20) / box.getInt(mvhd + 16)), 100);
            // Otherwise the text is treated as a media playlist and its #EXTINF durations are
            // summed, e.g. segments of 6.0 s and 4.5 s give 10500 ms; text with neither gives 0.
            double seconds = 0;
            for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
            return new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 100);
        } catch (Exception e) {
            // Any failure, from opening the URL to parsing, gives a 1000 ms stream whose I/O error
            // is scheduled 1 ms into playback.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 100);
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
    }

    /**
     * A master playlist's first variant URL, and its renditions (when a list is given) as a device's in-band tracks:
     * {type, mime, language, subtitle playlist URL}; the video track first.
     */
    private static String master(String url, String text, List<String[]> tracks) throws Exception {
        String variant = null;
        for (String line : text.split("\n")) {
            // Each line is matched for an #EXT-X-MEDIA rendition of type AUDIO or SUBTITLES with a
            // LANGUAGE; its URI is optional and is resolved against the playlist's URL.
            Matcher media = Pattern.compile("TYPE=(AUDIO|SUBTITLES).*LANGUAGE=\"([^\"]*)\"(?:.*URI=\"([^\"]*)\")?").matcher(line);
            if (tracks != null && line.startsWith("#EXT-X-MEDIA:") && media.find()) {
                boolean audio = media.group(1).equals("AUDIO");
                // The type numbers are MediaPlayer.TrackInfo's: 2 for audio, 4 for subtitle, and 1
                // for the video track added below.
                tracks.add(new String[]{audio ? "2" : "4", audio ? "audio/mp4a-latm" : "text/vtt", media.group(2),
                        media.group(3) == null ? null : new URL(new URL(url), media.group(3)).toString()});
            } else if (variant == null && text.contains("#EXT-X-STREAM-INF") && !line.isEmpty() && !line.startsWith("#")) {
                variant = new URL(new URL(url), line.trim()).toString();
            }
        }
        // Inserted at the front after the loop, so the renditions' indices start at 1; e.g. one zh
        // audio and one en subtitle rendition give video, audio zh, subtitle en.
        if (tracks != null) tracks.add(0, new String[]{"1", "video/avc", "und", null});
        return variant;
    }

    /**
     * MediaPlayer as a device's framework runs it on top of Robolectric's: it reports the stream's renditions as
     * in-band tracks, keeps which are selected (reported to the host as "device select/deselect" callbacks), and
     * delivers a selected WebVTT rendition's segments as subtitle data; start, pause and timed wake-ups reach the
     * media clock.
     */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @RealObject
        private MediaPlayer player;
        /**
         * Built on the first native_invoke from the data source's playlist, and kept for the life
         * of the player.
         */
        private List<String[]> tracks;
        /**
         * The selected track index per track type, with the type number used as the array index;
         * -1 means none.
         */
        private final int[] selected = {-1, -1, -1, -1, -1, -1};

        @Implementation
        @Override
        protected void __constructor__() {
            super.__constructor__();
            ReflectionHelpers.setField(player, "mNativeContext", 1L);
        }

        @Implementation
        protected int native_invoke(Parcel request, Parcel reply) throws Exception {
            // The request is read from its start: the interface token first, then the request code
            // that picks the branch below.
            request.setDataPosition(0);
            request.enforceInterface("android.media.IMediaPlayer");
            int what = request.readInt();
            if (tracks == null) {
                tracks = new ArrayList<>();
                String url = ReflectionHelpers.getField(getDataSource(), "dataSource");
                try (InputStream in = new URL(url).openStream()) {
                    master(url, new String(in.readAllBytes(), StandardCharsets.UTF_8), tracks);
                } catch (IOException e) {
                    // unreadable: no tracks; the I/O error of mediaInfo reaches the error listener
                }
                // Going from last to first leaves the first audio track selected, e.g. video,
                // audio zh, audio en selects index 1.
                for (int i = tracks.size() - 1; i >= 0; i--) if (tracks.get(i)[0].equals("2")) selected[2] = i;
            }
            // Track list request: the count, then each track in the layout the framework reads
            // back, including the extra fields that subtitle and audio tracks carry.
            if (what == 1) {
                reply.writeInt(tracks.size());
                for (String[] track : tracks) {
                    reply.writeInt(1);
                    reply.writeInt(Integer.parseInt(track[0]));
                    reply.writeString(track[1]);
                    reply.writeString(track[2]);
                    if (track[0].equals("4")) for (int flag = 0; flag < 3; flag++) reply.writeInt(0);
                    if (track[0].equals("2")) reply.writeBoolean(false);
                }
            } else if (what == 4 || what == 5) {
                // Select (4) or deselect (5) of a track index; deselect clears the selection for
                // that track's type.
                int index = request.readInt();
                String[] track = tracks.get(index);
                selected[Integer.parseInt(track[0])] = what == 4 ? index : -1;
                if (current != null) current.record("device " + (what == 4 ? "select" : "deselect"), new Object[]{index, track[1], track[2]});
                // Selecting a subtitle rendition that has a playlist starts a thread that feeds
                // its segments; each select starts another thread.
                if (what == 4 && track[3] != null) new Thread(() -> subtitles(index, track[3])).start();
            } else if (what == 7) {
                // Selected-track query by type; e.g. after index 2 of type 4 is selected, a query
                // for type 4 answers 2.
                reply.writeInt(selected[request.readInt()]);
            }
            return 0;
        }

        /** The media clock's wake-up at that media time (the framework then tells its time provider). */
        @Implementation
        protected void _notifyAt(long mediaTimeUs) {
            ((Handler) ReflectionHelpers.getField(player, "mEventHandler")).sendEmptyMessageDelayed(98,
                    Math.max(0, mediaTimeUs / 1000 - player.getCurrentPosition()));
        }

        /** Each WebVTT segment of the rendition's playlist, as the framework's subtitle data event. */
        private void subtitles(int index, String url) {
            try (InputStream in = new URL(url).openStream()) {
                String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
                // The segment start in microseconds, advanced by each segment's duration: segments
                // of 6 s and 4 s start at 0 and 6,000,000.
                long start = 0;
                for (int i = 0; i < lines.length; i++) {
                    if (!lines[i].startsWith("#EXTINF:")) continue;
                    long duration = (long) (Double.parseDouble(lines[i].substring(8).split(",")[0]) * 1e6);
                    byte[] data;
                    // The line after each #EXTINF is taken as the segment URI and resolved against
                    // the subtitle playlist's URL.
                    try (InputStream vtt = new URL(new URL(url), lines[++i].trim()).openStream()) {
                        data = vtt.readAllBytes();
                    }
                    // The parcel carries the track index, the start and duration in microseconds,
                    // then the WebVTT byte count and bytes, and is posted to the player's event
                    // handler from this worker thread.
                    Parcel parcel = Parcel.obtain();
                    parcel.writeInt(index);
                    parcel.writeLong(start);
                    parcel.writeLong(duration);
                    parcel.writeInt(data.length);
                    parcel.writeByteArray(data);
                    ((Handler) ReflectionHelpers.getField(player, "mEventHandler")).obtainMessage(201, 0, 0, parcel).sendToTarget();
                    start += duration;
                }
            } catch (Exception e) {
                // Any failure ends the feed at that segment and is recorded as a callback line, so
                // a test can wait for it with until.
                if (current != null) current.record("device subtitle error", new Object[]{url, e.toString()});
            }
        }

        @Override
        public void invokePreparedListener() {
            // Scanning runs before the prepared listener, so the tracks that native_invoke reports
            // are known to the player by the time onPrepared runs.
            ReflectionHelpers.callInstanceMethod(player, "scanInternalSubtitleTracks");
            super.invokePreparedListener();
        }

        @Override
        public void doStart() {
            // The shadow's start runs first, then a message on the player's event handler brings
            // the start to the media clock; doStop does the same for a stop.
            super.doStart();
            ((Handler) ReflectionHelpers.getField(player, "mEventHandler")).sendEmptyMessage(6);
        }

        @Override
        public void doStop() {
            super.doStop();
            ((Handler) ReflectionHelpers.getField(player, "mEventHandler")).sendEmptyMessage(7);
        }
    }

    /** A SurfaceView whose holder has a surface and a frame the size of the view, as on a device. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // One Surface per view, backed by a SurfaceTexture, and returned by every getSurface
            // call.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                // Follows the view's current size, so a frame read after layout matches the view.
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private void record(String kind, Object[] params) {
        // E.g. record("status PLAYING", {1, "a"}) stores "status PLAYING [1, a]"; with no params
        // only the kind is stored; deepToString also expands nested arrays.
        String line = kind + (params == null || params.length == 0 ? "" : " " + Arrays.deepToString(params));
        events.add(line);
        if (print) System.out.println(line + (fragment == null ? "" : " (position " + fragment.getPosition() + " ms)"));
    }

    /**
     * Each callback becomes a line under a fixed prefix, and these prefixes are what until matches
     * against.
     */
    public void onTvbPlayerChangeStatus(BaseVideoPlayerFragment.PlayerStatus status, Object... params) { record("status " + status, params); }
    public void onTvbPlayerAction(BaseVideoPlayerFragment.PlayerAction action, Object... params) { record("action " + action, params); }
    public void onTvbPlayerError(BaseVideoPlayerFragment.PlayerStatus status, Object... params) { record("error " + status, params); }
    public void onTvbPlayerShareToSocialNetwork(Object... params) { record("share", params); }
    public void doTvbPlayerVideoTracking(Object... params) { record("tracking video", params); }
    public void doTvbPlayerPageImpressionTracking(Object... params) { record("tracking page", params); }
    public void doTvbInStreamAdTracking(BaseVideoPlayerFragment.TrackingType type, Object... params) { record("tracking ad " + type, params); }
    public void doTvbPlayerClickEventTracking(Object... params) { record("tracking click", params); }
}
