/*
 * Holds the settings of one ad request and turns them into request URLs, query strings or an
 * Android Bundle, and carries them across processes as a Parcelable. The settings are the nature,
 * ad unit, base URL, stored key-value params, ad type, options, tags, events and flags. There are
 * two URL forms. buildUrl, buildPodUrl and buildDefaultUrl put one fully URL-encoded key=value
 * string after cust_params. The custom builders append custom[key]=value pairs with only the
 * values encoded. Builders that take a params map merge the stored params with it, and caller
 * values win on duplicate keys. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.cydara.media.info;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydara.timelogmanager.info.AdEventPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdBundle implements Parcelable {

    private AdNature nature;
    /**
     * Stored key-value pairs that each builder starts from. The query builders skip it when null,
     * but encodeParams, toBundle and toBundleWith iterate it directly and need it set.
     */
    private HashMap<String, String> params;
    /**
     * Sent as adtype (or custom[adtype]) only when non-empty; in this class it is assigned only by
     * the Parcel constructor.
     */
    private String adType;
    /**
     * Parameters are joined to this with '&' directly, so it is expected to already carry a query
     * part.
     */
    private String baseUrl;
    /**
     * Sent URL-encoded as iu in the encoded-URL forms; the custom forms do not use it.
     */
    private String adUnit;
    private String[] options;
    private String[] tags;
    /**
     * Stays null for objects made with the no-argument constructor; the Parcel constructor always
     * fills it with a list.
     */
    private ArrayList<AdEventPoint> adEvents = null;
    private boolean enabled;
    private boolean preloaded;
    private int sequence;

    public AdBundle() {
        // tags stays null until writeToParcel or the Parcel constructor puts an array there.
        enabled = true;
        preloaded = false;
        sequence = 0;
        tags = null;
    }

    protected AdBundle(Parcel in) {
        // Same defaults as the public constructor, set before reading; sequence is not in the
        // parcel, so it is 0 here.
        enabled = true;
        preloaded = false;
        sequence = 0;
        tags = null;

        // Reads must follow writeToParcel exactly: nature, params, adType, baseUrl, adUnit,
        // options, adEvents, enabled, preloaded, tags. Changing one side alone shifts every later
        // field.
        nature = (AdNature) in.readParcelable(AdNature.class.getClassLoader());
        params = in.readHashMap(HashMap.class.getClassLoader());
        adType = in.readString();
        baseUrl = in.readString();
        adUnit = in.readString();
        options = in.createStringArray();
        // readList adds into an existing list rather than creating one, so a list is made first.
        if (adEvents == null) {
            adEvents = new ArrayList<>();
        }
        in.readList(adEvents, AdBundle.class.getClassLoader());
        // Booleans travel as ints, and only 1 reads back as true.
        enabled = in.readInt() == 1;
        preloaded = in.readInt() == 1;
        // readStringArray fills the array it is given instead of returning a new one, so an array
        // is supplied first.
        if (tags == null) {
            tags = new String[0];
        }
        in.readStringArray(tags);
    }

    public static final Creator<AdBundle> CREATOR = new Creator<AdBundle>() {
        @Override
        public AdBundle createFromParcel(Parcel in) {
            return new AdBundle(in);
        }

        @Override
        public AdBundle[] newArray(int size) {
            return new AdBundle[size];
        }
    };

    public AdNature getNature() {
        return nature;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String[] getTags() {
        return tags;
    }

    public String[] getOptions() {
        return options;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    public void setNature(AdNature nature) {
        this.nature = nature;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }


    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Result is baseUrl&iu=<encoded adUnit>&cust_params=<buildQuery output>, e.g. adUnit /1/home
     * becomes %2F1%2Fhome. Only UnsupportedEncodingException is caught and gives ""; other
     * exceptions, such as from a null adUnit, reach the caller.
     */
    public String buildUrl(String dfnId, String partId, String keyword, HashMap<String, String> params) {
        StringBuffer urlBuffer = new StringBuffer();
        String url;
        try {
            urlBuffer.append(baseUrl + "&iu=" + URLEncoder.encode(adUnit, "UTF-8") + "&cust_params=" + buildQuery(dfnId, partId, keyword, params));
            url = urlBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same layout as buildUrl, with buildPodQuery supplying cust_params, so the pod durations sit
     * inside the encoded value.
     */
    public String buildPodUrl(String dfnId, String partId, String keyword, HashMap<String, String> params, int adBkCtrl, int podPassDur, int podPlanDur) {
        StringBuffer urlBuffer = new StringBuffer();
        String url;
        try {
            urlBuffer.append(baseUrl + "&iu=" + URLEncoder.encode(adUnit, "UTF-8") + "&cust_params=" + buildPodQuery(dfnId, partId, keyword, params, adBkCtrl, podPassDur, podPlanDur));
            url = urlBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Uses only stored params and adType via encodeParams; dfn, part and keyword are never added
     * here.
     */
    public String buildDefaultUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        String url;
        try {
            urlBuffer.append(baseUrl + "&iu=" + URLEncoder.encode(adUnit, "UTF-8") + "&cust_params=" + encodeParams());
            url = urlBuffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Custom form: fields are appended right after baseUrl with URL-encoded values, each wrapped
     * as custom[key].
     * Any exception while building gives "".
     */
    public String buildCustomUrl(String dfnId, String partId, String keyword, HashMap<String, String> params) {
        StringBuffer urlBuffer = new StringBuffer();
        String url;
        try {
            // No iu parameter is added in this form.
            urlBuffer.append(baseUrl + "&" + buildCustomQuery(dfnId, partId, keyword, params));
            url = urlBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Same as buildCustomUrl but built from buildCustomPodQuery, so the four pod fields follow the
     * custom[...] pairs; any exception gives "".
     */
    public String buildPodCustomUrl(String dfnId, String partId, String keyword, HashMap<String, String> params, int adBkCtrl, int podPassDur, int podPlanDur) {
        StringBuffer urlBuffer = new StringBuffer();
        String url;
        try {
            urlBuffer.append(baseUrl + "&" + buildCustomPodQuery(dfnId, partId, keyword, params, adBkCtrl, podPassDur, podPlanDur));
            url = urlBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Joins stored params as key=value with '&', adds adtype, then encodes the whole string once.
     * For example, a=1 with adType v becomes a%3D1%26adtype%3Dv. If encoding fails, the unencoded
     * string is returned.
     */
    public String encodeParams() {
        StringBuffer query = new StringBuffer();
        Iterator it = params.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            query.append((query.length() == 0 ? "" : "&") + entry.getKey() + "=" + entry.getValue());
        }

        if (!TextUtils.isEmpty(adType)) {
            query.append((query.length() == 0 ? "" : "&") + "adtype=" + adType);
        }

        String encodeQuery = query.toString();
        try {
            encodeQuery = URLEncoder.encode(encodeQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeQuery;
    }

    /**
     * Writes the merged pairs, then dfn, part, keyword and adtype when each is non-empty, and
     * encodes the whole string once as a single value. For example, {a=1} with dfnId x gives
     * a=1&dfn=x, returned as a%3D1%26dfn%3Dx; keys and values are not encoded on their own first.
     */
    public String buildQuery(String dfnId, String partId, String keyword, HashMap<String, String> params) {
        StringBuffer query = new StringBuffer();
        Iterator it;

        // A fresh map, so neither this.params nor the caller's map is changed by the merge;
        // putting caller entries last makes them replace stored ones.
        HashMap<String, String> customParams = new HashMap<>();
        if (this.params != null) {
            customParams.putAll(this.params);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                customParams.put(entry.getKey(), entry.getValue());
            }
        }

        it = customParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Pair order follows HashMap iteration, not insertion order; the length check keeps a
            // leading '&' out.
            query.append((query.length() == 0 ? "" : "&") + entry.getKey() + "=" + entry.getValue());
        }

        // Fixed fields come after the map pairs, so a map key named dfn, part, keyword or adtype
        // can appear twice in the output.
        if (!TextUtils.isEmpty(dfnId)) {
            query.append((query.length() == 0 ? "" : "&") + "dfn=" + dfnId);
        }
        if (!TextUtils.isEmpty(partId)) {
            query.append((query.length() == 0 ? "" : "&") + "part=" + partId);
        }
        if (!TextUtils.isEmpty(keyword)) {
            query.append((query.length() == 0 ? "" : "&") + "keyword=" + keyword);
        }
        if (!TextUtils.isEmpty(adType)) {
            query.append((query.length() == 0 ? "" : "&") + "adtype=" + adType);
        }

        String encodeQuery = query.toString();
        try {
            encodeQuery = URLEncoder.encode(encodeQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeQuery;
    }

    /**
     * Same as buildQuery plus four pod fields that are always appended, even when zero.
     * podremaindur is podPlanDur minus podPassDur: plan 120 and passed 45 give 75, and passed
     * above plan gives a negative value.
     */
    public String buildPodQuery(String dfnId, String partId, String keyword, HashMap<String, String> params, int adBkCtrl, int podPassDur, int podPlanDur) {
        StringBuffer query = new StringBuffer();
        Iterator it;

        HashMap<String, String> customParams = new HashMap<>();
        if (this.params != null) {
            customParams.putAll(this.params);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                customParams.put(entry.getKey(), entry.getValue());
            }
        }

        it = customParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            query.append((query.length() == 0 ? "" : "&") + entry.getKey() + "=" + entry.getValue());
        }

        if (!TextUtils.isEmpty(dfnId)) {
            query.append((query.length() == 0 ? "" : "&") + "dfn=" + dfnId);
        }
        if (!TextUtils.isEmpty(partId)) {
            query.append((query.length() == 0 ? "" : "&") + "part=" + partId);
        }
        if (!TextUtils.isEmpty(keyword)) {
            query.append((query.length() == 0 ? "" : "&") + "keyword=" + keyword);
        }
        if (!TextUtils.isEmpty(adType)) {
            query.append((query.length() == 0 ? "" : "&") + "adtype=" + adType);
        }
        query.append((query.length() == 0 ? "" : "&") + "adbkctrl=" + adBkCtrl);
        query.append((query.length() == 0 ? "" : "&") + "podpassdur=" + podPassDur);
        query.append((query.length() == 0 ? "" : "&") + "podplandur=" + podPlanDur);
        query.append((query.length() == 0 ? "" : "&") + "podremaindur=" + (podPlanDur - podPassDur));

        String encodeQuery = query.toString();
        try {
            encodeQuery = URLEncoder.encode(encodeQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeQuery;
    }

    /**
     * Puts stored params, then adtype, then caller params into a new Bundle. Later puts replace
     * earlier ones, so a caller key adtype overrides the stored adType. Needs this.params set; a
     * null caller map is skipped.
     */
    public Bundle toBundleWith(HashMap<String, String> params) {
        Bundle adBundle = new Bundle();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            adBundle.putString(entry.getKey(), entry.getValue());
        }
        if (!TextUtils.isEmpty(adType)) {
            adBundle.putString("adtype", adType);
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                adBundle.putString(entry.getKey(), entry.getValue());
            }
        }

        return adBundle;
    }

    /**
     * Builds the custom-form query with each value URL-encoded. Merge and override rules match
     * buildQuery. Keys other than category and sid become custom[key]=value.
     */
    public String buildCustomQuery(String dfnId, String partId, String keyword, HashMap<String, String> params) {
        StringBuffer query = new StringBuffer();
        Iterator it;

        HashMap<String, String> customParams = new HashMap<>();
        if (this.params != null) {
            customParams.putAll(this.params);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                customParams.put(entry.getKey(), entry.getValue());
            }
        }

        it = customParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // comma-separated category and sid values become repeated array parameters
            if (entry != null && "category".equals(entry.getKey())) {
                // For example, news,sport gives custom[category][]=news&custom[category][]=sport.
                // split drops trailing empty parts, so "a," yields one entry. A null value throws
                // here, which buildCustomUrl turns into "".
                String[] values = ((String) entry.getValue()).split(",");
                for (String value : values) {
                    query.append((query.length() == 0 ? "" : "&") + "custom[category][]=" + encodeValue(value));
                }
            } else if (entry != null && "sid".equals(entry.getKey())) {
                String[] values = ((String) entry.getValue()).split(",");
                for (String value : values) {
                    query.append((query.length() == 0 ? "" : "&") + "custom[sid][]=" + encodeValue(value));
                }
            } else {
                // Keys go in unencoded; a null value is written as the text null by encodeValue.
                query.append((query.length() == 0 ? "" : "&") + "custom[" + entry.getKey() + "]=" + encodeValue(entry.getValue()));
            }
        }

        // Fixed fields are wrapped like map keys, and no overall encoding follows, unlike
        // buildQuery.
        if (!TextUtils.isEmpty(dfnId)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[dfn]=" + encodeValue(dfnId));
        }
        if (!TextUtils.isEmpty(partId)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[part]=" + encodeValue(partId));
        }
        if (!TextUtils.isEmpty(keyword)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[keyword]=" + encodeValue(keyword));
        }
        if (!TextUtils.isEmpty(adType)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[adtype]=" + encodeValue(adType));
        }

        return query.toString();
    }

    /**
     * String.valueOf turns null into "null" before encoding, and URLEncoder uses form encoding, so
     * a space becomes '+'. On UnsupportedEncodingException the raw text is returned.
     */
    private static String encodeValue(Object value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout the Parcel constructor reads; sequence is not
        // written.
        dest.writeParcelable(nature, flags);
        dest.writeMap(params);
        dest.writeString(adType);
        dest.writeString(baseUrl);
        dest.writeString(adUnit);
        dest.writeStringArray(options);
        dest.writeList(adEvents);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(preloaded ? 1 : 0);
        // The field itself is replaced, so after parceling getTags returns an empty array instead
        // of null.
        if (tags == null) {
            tags = new String[0];
        }
        dest.writeStringArray(tags);
    }

    /**
     * Custom-form counterpart of buildPodQuery. Map pairs and fixed fields are wrapped as
     * custom[...] with encoded values, while the pod fields are appended bare, e.g.
     * adbkctrl=1&podpassdur=45&podplandur=120&podremaindur=75.
     */
    public String buildCustomPodQuery(String dfnId, String partId, String keyword, HashMap<String, String> params, int adBkCtrl, int podPassDur, int podPlanDur) {
        StringBuffer query = new StringBuffer();
        Iterator it;

        HashMap<String, String> customParams = new HashMap<>();
        if (this.params != null) {
            customParams.putAll(this.params);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                customParams.put(entry.getKey(), entry.getValue());
            }
        }

        it = customParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // comma-separated category and sid values become repeated array parameters
            if (entry != null && "category".equals(entry.getKey())) {
                String[] values = ((String) entry.getValue()).split(",");
                for (String value : values) {
                    query.append((query.length() == 0 ? "" : "&") + "custom[category][]=" + encodeValue(value));
                }
            } else if (entry != null && "sid".equals(entry.getKey())) {
                String[] values = ((String) entry.getValue()).split(",");
                for (String value : values) {
                    query.append((query.length() == 0 ? "" : "&") + "custom[sid][]=" + encodeValue(value));
                }
            } else {
                query.append((query.length() == 0 ? "" : "&") + "custom[" + entry.getKey() + "]=" + encodeValue(entry.getValue()));
            }
        }

        if (!TextUtils.isEmpty(dfnId)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[dfn]=" + encodeValue(dfnId));
        }
        if (!TextUtils.isEmpty(partId)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[part]=" + encodeValue(partId));
        }
        if (!TextUtils.isEmpty(keyword)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[keyword]=" + encodeValue(keyword));
        }
        if (!TextUtils.isEmpty(adType)) {
            query.append((query.length() == 0 ? "" : "&") + "custom[adtype]=" + encodeValue(adType));
        }

        query.append((query.length() == 0 ? "" : "&") + "adbkctrl=" + adBkCtrl);
        query.append((query.length() == 0 ? "" : "&") + "podpassdur=" + podPassDur);
        query.append((query.length() == 0 ? "" : "&") + "podplandur=" + podPlanDur);
        query.append((query.length() == 0 ? "" : "&") + "podremaindur=" + (podPlanDur - podPassDur));

        return query.toString();
    }

    /**
     * Stored params plus adtype only, and params must be set. A non-empty adType replaces an
     * adtype key from params because it is put last.
     */
    public Bundle toBundle() {
        Bundle adBundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            adBundle.putString(entry.getKey(), entry.getValue());
        }
        if (!TextUtils.isEmpty(adType)) {
            adBundle.putString("adtype", adType);
        }
        return adBundle;
    }

    /**
     * Null for default-constructed objects; the field's own list is returned, so caller changes
     * affect this object.
     */
    public ArrayList<AdEventPoint> getAdEvents() {
        return adEvents;
    }
}
