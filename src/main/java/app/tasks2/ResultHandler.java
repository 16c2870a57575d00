/*
 * Handles a finished API response in one of two ways, chosen by the kind given to the constructor.
 * With kind 0, it reads a permissions listing from the response JSON. It raises the AtomicBoolean
 * payload once a data array is present, then sorts each permission name into the granted, declined
 * or expired HashSet by its status. Any other kind casts the same four fields to an event key,
 * request, session state and flush statistics, and passes them with the response to
 * AppEventQueue.e.
 */
package app.tasks2;

import com.facebook.appevents.AccessTokenAppIdPair;
import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.FlushStatistics;
import com.facebook.appevents.SessionEventsState;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringChecks;

public final class ResultHandler implements Callback {
    /**
     * Only kind 0 takes the permissions branch; every other value takes the default branch in
     * onCompleted.
     */
    public final int kind;
    public final Serializable payload;
    /**
     * These fields are typed Object so that they can hold either permission sets or the default
     * branch's request, session state and statistics. A mismatch with kind fails with
     * ClassCastException only when onCompleted runs, not at construction.
     */
    public final Object granted;
    public final Object declined;
    public final Object expired;

    public ResultHandler(Serializable payload, Object granted, Object declined, Object expired, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.granted = granted;
        this.declined = declined;
        this.expired = expired;
    }

    @Override
    public final void onCompleted(ApiResponse response) {
        switch (kind) {
            case 0:
                JSONObject permissionsList = response.jsonObject;
                // A response without a JSON body leaves the flag and all three sets untouched.
                if (permissionsList != null) {
                    JSONArray dataArray = permissionsList.optJSONArray("data");
                    // The flag is set as soon as a data array exists, even if the array is empty
                    // or none of its entries is usable. A missing "data" key leaves the flag
                    // false.
                    if (dataArray != null) {
                        ((AtomicBoolean) payload).set(true);
                        // Entries that are not JSON objects make optJSONObject return null and are
                        // skipped.
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = dataArray.optJSONObject(i);
                            if (jsonObject != null) {
                                String permission = jsonObject.optString("permission");
                                String status = jsonObject.optString("status");
                                // optString returns an empty string for a missing key, so an entry
                                // lacking either the permission or the status is ignored.
                                if (!StringChecks.isNullOrEmpty(permission) && !StringChecks.isNullOrEmpty(status)) {
                                    // Lowercasing with Locale.US makes the match independent of
                                    // the device locale. For example, "GRANTED" becomes "granted"
                                    // and lands in the granted set.
                                    Locale locale = Locale.US;
                                    String lowerCase = status.toLowerCase(locale);
                                    // The hash only preselects a case, and the equals check
                                    // confirms it. Any other status matches no case and the
                                    // permission is dropped.
                                    switch (lowerCase.hashCode()) {
                                        case -1309235419:
                                            // A name repeated with the same status is stored once,
                                            // since sets ignore duplicates. A name listed with two
                                            // different statuses ends up in both sets.
                                            if (lowerCase.equals("expired")) {
                                                ((HashSet) expired).add(permission);
                                                break;
                                            } else {
                                                break;
                                            }
                                        case 280295099:
                                            if (lowerCase.equals("granted")) {
                                                ((HashSet) granted).add(permission);
                                                break;
                                            } else {
                                                break;
                                            }
                                        case 568196142:
                                            if (lowerCase.equals("declined")) {
                                                ((HashSet) declined).add(permission);
                                                break;
                                            } else {
                                                break;
                                            }
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                return;
            default:
                // The three object fields are reused here under different types, so the caller
                // must build the handler with these exact types for any non-zero kind.
                SessionEventsState sessionEventsState = (SessionEventsState) declined;
                FlushStatistics flushStatistics = (FlushStatistics) expired;
                AppEventQueue.e((AccessTokenAppIdPair) payload, (ApiRequest) granted, sessionEventsState, flushStatistics, response);
                return;
        }
    }
}
