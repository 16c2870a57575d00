package app.auth.compat;

import callbacks.CoreCallbacks;

import app.dispatch2.NativeLibraryRecovery;

import errors.ErrorReporter;

import config.ConfigProvider;

import app.tasks2.ClientFactory;

import reflection.ProviderHooks;

import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import tracks.StateEvent;
import tracks.TrackSet;
import tracks.DefaultTrackSet;
import tracks.ServiceListener;

import com.facebook.soloader.BackupSoSource;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.SoSource;
import com.facebook.soloader.r_2;
import com.facebook.soloader.v_2;
import com.facebook.soloader.w_2;

import spans.SpanMarker;

import session.SessionClient;
import session.SessionRequest;
import session.SessionConfig;

import app.dispatch.Logger2;

import reflection.ReflectionUtils;

import metrics.MetricsHooks;

import events.EventHooks;

import services.ServiceHooks;

import components.ClientComponents;

import tokens.TokenStore;
import tokens.ExecutorHolder;

import input.InputConnectionWrapper;

import codec.DecoderHooks;
import codec.Base32Reader;

import scheduling.SchedulerHooks;

import subtitles.LifecycleHooks;
import subtitles.ResultCallback;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tasks.TaskQueue;

public final class PlatformAdapter implements CoreCallbacks, ServiceHooks, ConfigProvider, ClientFactory, MetricsHooks, EventHooks, ServiceListener, ProviderHooks, DecoderHooks, SchedulerHooks, LifecycleHooks {

    public static PlatformAdapter primary;
    public static PlatformAdapter secondary;
    @Override
    public final boolean loadNativeLibrary(String str) {
        Boolean bool = null;
        if (SoLoader.e == null) {
            ReentrantReadWriteLock reentrantReadWriteLock = SoLoader.c;
            reentrantReadWriteLock.readLock().lock();
            try {
                if (SoLoader.e == null) {
                    if ("http://www.android.com/".equals(System.getProperty("java.vendor.url"))) {
                        if (!SoLoader.h()) {
                            throw new IllegalStateException("SoLoader.init() not yet called");
                        }
                    } else {
                        // Not running on Android: use System.loadLibrary directly
                        synchronized (SoLoader.class) {
                            boolean anyMatch = SoLoader.h.contains(str);
                            bool = !anyMatch;
                            if (!anyMatch) {
                                System.loadLibrary(str);
                            }
                        }
                    }
                }
            } finally {
                reentrantReadWriteLock.readLock().unlock();
            }
        }
        if (bool != null) {
            return bool.booleanValue();
        }
        if (!SoLoader.k) {
            return ReflectionUtils.loadLibrary(str);
        }
        if (SoLoader.m != 2) {
        }
        String mapLibraryName = System.mapLibraryName(str);
        NativeLibraryRecovery recovery = null;
        while (true) {
            try {
                return SoLoader.i(mapLibraryName, str, 0, null);
            } catch (UnsatisfiedLinkError linkError) {
                SoLoader.c.writeLock().lock();
                boolean recovered = false;
                try {
                    if (recovery == null) {
                        recovery = SoLoader.d();
                    }
                    if (recovery != null && recovery.recover(linkError, SoLoader.e)) {
                        SoLoader.f.getAndIncrement();
                        recovered = true;
                    }
                } catch (r_2 baseApkError) {
                    Log.e("SoLoader", "Base APK not found during recovery", baseApkError);
                    throw baseApkError;
                } catch (Exception recoveryError) {
                    Log.e("SoLoader", "Got an exception during recovery, will throw the initial error instead", recoveryError);
                    throw linkError;
                } finally {
                    SoLoader.c.writeLock().unlock();
                }
                // Retry only after a successful recovery
                if (!recovered) {
                    throw linkError;
                }
            }
        }
    }
    @Override
    public final String getRefreshTokenKey() {
        return "ig_refresh_token";
    }
    // Packs up to four 6-bit values into up to three 8-bit characters.
    public static String decodeQuad(StringBuilder input) {
        int length = input.length();
        if (length != 0) {
            char fourth = '\u0000';
            char first = input.charAt(0);
            char second = length >= 2 ? input.charAt(1) : '\u0000';
            char third = length >= 3 ? input.charAt(2) : '\u0000';
            if (length >= 4) {
                fourth = input.charAt(3);
            }
            int packed = (first << 18) + (second << '\f') + (third << 6) + fourth;
            char firstByte = (char) ((packed >> 16) & 255);
            char secondByte = (char) ((packed >> 8) & 255);
            char thirdByte = (char) (packed & 255);
            StringBuilder result = new StringBuilder(3);
            result.append(firstByte);
            if (length >= 2) {
                result.append(secondByte);
            }
            if (length >= 3) {
                result.append(thirdByte);
            }
            return result.toString();
        }
        throw new IllegalStateException("StringBuilder must not be empty");
    }
    @Override
    public final void decodeInto(Base32Reader base32Reader) {
        String message;
        StringBuilder output;
        boolean revert = true;
        StringBuilder pending = new StringBuilder();
        while (true) {
            message = base32Reader.input;
            output = base32Reader.output;
            if (!base32Reader.hasMore()) {
                break;
            }
            int current = base32Reader.currentChar();
            // 32..63 are taken as they are, 64..94 are shifted down by 64
            if (current >= 32 && current <= 63) {
                pending.append((char) current);
            } else {
                if (current < 64 || current > 94) {
                    ErrorReporter.reportIllegalCharacter((char) current);
                    throw null;
                }
                pending.append((char) (current - 64));
            }
            base32Reader.position++;
            if (pending.length() >= 4) {
                output.append(PlatformAdapter.decodeQuad(pending));
                pending.delete(0, 4);
                if (ErrorReporter.lookAheadMode(message, base32Reader.position, 4) != 4) {
                    base32Reader.mode = 0;
                    break;
                }
            }
        }
        pending.append('\u001f');
        try {
            int pendingLength = pending.length();
            if (pendingLength != 0) {
                if (pendingLength == 1) {
                    base32Reader.updateSymbol(output.length());
                    int available = base32Reader.symbol.capacity - output.length();
                    int remaining = (message.length() - base32Reader.trailingSkip) - base32Reader.position;
                    if (remaining > available) {
                        base32Reader.updateSymbol(output.length() + 1);
                        available = base32Reader.symbol.capacity - output.length();
                    }
                    if (remaining <= available && available <= 2) {
                        return;
                    }
                }
                int count = pendingLength - 1;
                if (pendingLength > 4) {
                    throw new IllegalStateException("Count must not exceed 4");
                }
                String decodeQuad = PlatformAdapter.decodeQuad(pending);
                if (base32Reader.hasMore() || count > 2) {
                    revert = false;
                }
                if (count <= 2) {
                    base32Reader.updateSymbol(output.length() + count);
                    if (base32Reader.symbol.capacity - output.length() >= 3) {
                        base32Reader.updateSymbol(output.length() + decodeQuad.length());
                        revert = false;
                    }
                }
                if (revert) {
                    base32Reader.symbol = null;
                    base32Reader.position -= count;
                } else {
                    output.append(decodeQuad);
                }
            }
        } finally {
            base32Reader.mode = 0;
        }
    }
    @Override
    public final int getSupportLevel(Format format) {
        return 1;
    }
    // Deletes around the collapsed selection, widened to cover any SpanMarker spans in range.
    public static boolean deleteSpansAround(InputConnectionWrapper inputConnectionWrapper, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        int end;
        int length;
        int deleteStart;
        int deleteEnd;
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1) {
                if (selectionStart != selectionEnd) {
                    return false;
                }
                if (inCodePoints) {
                    int remainingBefore = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    end = -1;
                    if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                        boolean awaitingHigh = false;
                        while (remainingBefore != 0) {
                            selectionStart--;
                            if (selectionStart < 0) {
                                if (awaitingHigh) {
                                    selectionStart = -1;
                                    break;
                                }
                                selectionStart = 0;
                                break;
                            }
                            char charAt = editable.charAt(selectionStart);
                            if (awaitingHigh) {
                                if (!Character.isHighSurrogate(charAt)) {
                                    selectionStart = -1;
                                    break;
                                }
                                remainingBefore--;
                                awaitingHigh = false;
                            } else if (Character.isSurrogate(charAt)) {
                                if (Character.isHighSurrogate(charAt)) {
                                    selectionStart = -1;
                                    break;
                                }
                                awaitingHigh = true;
                            } else {
                                remainingBefore--;
                            }
                        }
                    } else {
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(afterLength, 0);
                    length = editable.length();
                    if (selectionEnd >= 0 && length >= selectionEnd && remainingAfter >= 0) {
                        boolean awaitingLow = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                end = selectionEnd;
                                break;
                            }
                            if (selectionEnd >= length) {
                                if (!awaitingLow) {
                                    end = length;
                                }
                                break;
                            }
                            char charAt2 = editable.charAt(selectionEnd);
                            if (awaitingLow) {
                                if (Character.isLowSurrogate(charAt2)) {
                                    remainingAfter--;
                                    selectionEnd++;
                                    awaitingLow = false;
                                } else {
                                    break;
                                }
                            } else if (Character.isSurrogate(charAt2)) {
                                if (Character.isLowSurrogate(charAt2)) {
                                    break;
                                } else {
                                    selectionEnd++;
                                    awaitingLow = true;
                                }
                            } else {
                                remainingAfter--;
                                selectionEnd++;
                            }
                        }
                    }
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                    deleteStart = selectionStart;
                    deleteEnd = end;
                } else {
                    deleteEnd = Math.min(selectionEnd + afterLength, editable.length());
                    deleteStart = Math.max(selectionStart - beforeLength, 0);
                }
                SpanMarker[] spanMarkerArr = (SpanMarker[]) editable.getSpans(deleteStart, deleteEnd, SpanMarker.class);
                if (spanMarkerArr != null && spanMarkerArr.length > 0) {
                    for (SpanMarker spanMarker : spanMarkerArr) {
                        int spanStart = editable.getSpanStart(spanMarker);
                        int spanEnd = editable.getSpanEnd(spanMarker);
                        deleteStart = Math.min(spanStart, deleteStart);
                        deleteEnd = Math.max(spanEnd, deleteEnd);
                    }
                    int from = Math.max(deleteStart, 0);
                    int to = Math.min(deleteEnd, editable.length());
                    inputConnectionWrapper.beginBatchEdit();
                    editable.delete(from, to);
                    inputConnectionWrapper.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public final CharSequence getSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        listPreference.getClass();
        CharSequence entry = listPreference.getEntry();
        if (TextUtils.isEmpty(entry)) {
            return listPreference.a.getString(2131886387);
        }
        return entry;
    }
    public final SessionClient createClient(ClientComponents instagramClientParams) {
        instagramClientParams.getClass();
        SessionRequest request = new SessionRequest((SessionConfig) instagramClientParams.config, (TokenStore) instagramClientParams.tokenStore);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        TaskQueue apiExecutor = new TaskQueue();
        return new SessionClient(request, (PlatformAdapter) instagramClientParams.adapter, apiExecutor, (ExecutorHolder) instagramClientParams.executorHolder, (TokenStore) instagramClientParams.tokenStore, executorService);
    }
    @Override
    public final String getAccessTokenKey() {
        return "refresh_access_token";
    }

    @Override
    public final boolean reunpackBackupSources(UnsatisfiedLinkError unsatisfiedLinkError, SoSource[] soSourceArr) {
        String str;
        if ((unsatisfiedLinkError instanceof w_2) && !(unsatisfiedLinkError instanceof v_2)) {
            int index = 0;
            w_2 linkError = (w_2) unsatisfiedLinkError;
            String message = linkError.getMessage();
            if (message != null && (message.contains("/app/") || message.contains("/mnt/"))) {
                StringBuilder builder = new StringBuilder("Reunpacking BackupSoSources due to ");
                builder.append(unsatisfiedLinkError);
                String libraryName = linkError.a;
                if (libraryName == null) {
                    str = "";
                } else {
                    str = ", retrying for specific library " + libraryName;
                }
                Logger2.logWithSuffix(str, "SoLoader", builder);
                while (index < soSourceArr.length) {
                    if (soSourceArr[index] instanceof BackupSoSource) {
                        BackupSoSource backupSource = (BackupSoSource) soSourceArr[index];
                        try {
                            Log.e("SoLoader", "Runpacking BackupSoSource BackupSoSource");
                            backupSource.d(2);
                        } catch (Exception e) {
                            Log.e("SoLoader", "Encountered an exception while reunpacking BackupSoSource BackupSoSource for library " + libraryName + ": ", e);
                            return false;
                        }
                    }
                    index++;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean isSupported(Format format) {
        return false;
    }
    @Override
    public final Object createSignature(String str, Provider provider) throws NoSuchAlgorithmException {
        return provider == null ? Signature.getInstance(str) : Signature.getInstance(str, provider);
    }
    @Override
    public final Object createCache() {
        return new ConcurrentHashMap();
    }
    @Override
    public final Object[] createPathElements(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        return (Object[]) ReflectionUtils.invokeMethod(obj, "makePathElements", Object[].class, List.class, arrayList);
    }
    @Override
    public final void onReset() {
    }
    @Override
    public final long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }
    @Override
    public final void onEvent(StateEvent stateEvent) {
    }
    @Override
    public final ResultCallback createSubtitleParser(Format format) {
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public final TrackSet createTrackSet(int rows, int columns) {
        return new DefaultTrackSet();
    }
}
