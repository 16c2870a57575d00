/*
 * Adapts one shared target object to many callback interfaces. Each method casts the public target
 * field to the type its role needs and forwards the work to it, so a handler must only receive
 * calls that match the target it was built with, or a ClassCastException follows. Constructors
 * either store a given target or build one themselves, and only create() branches on the type
 * field. In one case two handlers are chained, the outer handler's target being the inner handler.
 */
package app.splitinstall;

import app.functions.PairFunction;
import app.mapping.ValueMapper;

import app.remote.ClientHandle;
import app.remote.RemoteClient;

import app.recycler.AdapterOp;
import app.recycler.ItemHolder;
import app.recycler.ItemLayoutParams;
import app.recycler.ViewRecycler;

import app.tasks2.TaskCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.adsession.AdSession;
import app.barcode.BitGrid;
import app.collection.CompactMap;
import app.crypto.CryptoEngineSource;
import app.crypto.ProviderPolicy;
import app.datasource.SourceInputStream;
import app.encoding.BarcodeEncoder;
import app.errors.ErrorCodes;
import app.forms.FormFieldSink;
import app.inject.InstanceFactory;
import app.inject.InstanceSource;
import app.jssession.JavaScriptSessionService;
import app.lang.NullChecks;
import app.linearcode.Ean13Encoder;
import app.media.ParsingException;
import app.provider.ObjectProvider;
import app.streaming.MediaElementParser;
import app.streaming.StreamingManifest;
import app.text.StringConcat;
import app.upstream.LoadableParser;
import app.xmlconfig.TagHandler;
import app.xmlconfig.TagParser;

import com.google.ads.interactivemedia.v3.impl.data.InstrumentationData;
import com.google.ads.interactivemedia.v3.internal.E3_2;
import com.google.ads.interactivemedia.v3.internal.F5_2;
import com.google.ads.interactivemedia.v3.internal.I9;
import com.google.ads.interactivemedia.v3.internal.N0_2;
import com.google.ads.interactivemedia.v3.internal.S8;
import com.google.ads.interactivemedia.v3.internal.S9;
import com.google.ads.interactivemedia.v3.internal.X3_2;
import com.google.ads.interactivemedia.v3.internal.Y0_2;
import com.google.ads.interactivemedia.v3.internal.Z_2;
import com.google.ads.interactivemedia.v3.internal.a0;
import com.google.ads.interactivemedia.v3.internal.w0_2;
import com.google.ads.interactivemedia.v3.internal.w4_2;
import com.google.android.gms.tasks.OnFailureListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.NoSuchPaddingException;

import app.webkit.ReplyProxy;
import app.webkit.WebMessage;
import app.webkit.WebMessageHandler;

import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.menu.SubMenuModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.ui.OverflowPresenter;
import app.ui.ToolbarListener;

public final class DelegatingHandler implements ObjectProvider, TagHandler, PairFunction, InstanceFactory, LoadableParser, FormFieldSink, TaskCallback, ProviderPolicy, WebMessageHandler, OnFailureListener, I9, ToolbarListener, BarcodeEncoder, MenuCallback {
    /**
     * Chooses the create() branch: 0 and 1 return values built from a Context, and any other value
     * treats target as a Class. The fixed-role constructors set their own values.
     */
    public final int type;
    /**
     * Every method casts this to its own expected type. The (int, boolean) constructor leaves it
     * null.
     */
    public Object target;

    /**
     * The boolean is never read, so callers must assign target before using any method.
     */
    public DelegatingHandler(int type, boolean flag) {
        this.type = type;
    }

    @Override
    public final void addFormParameter(String name, String value) throws UnsupportedEncodingException {
        NullChecks.checkParameter(value, "value");
        // Only the value is URL-encoded as UTF-8, and the name is used as is. Locale.US keeps the
        // formatting locale-independent. For name q and value "a b", the list gains q=a+b.
        String field = String.format(Locale.US, "%s=%s", Arrays.copyOf(new Object[]{name, URLEncoder.encode(value, "UTF-8")}, 2));
        ((ArrayList) this.target).add(field);
    }

    /**
     * Translates an op code into one listener call, passing positionStart and itemCount unchanged:
     * 1 adds, 2 removes, 4 updates and 8 moves. Any other code does nothing.
     */
    public final void dispatchUpdate(AdapterOp op) {
        int cmd = op.cmd;
        RecyclerView recyclerView = (RecyclerView) this.target;
        if (cmd != 1) {
            if (cmd == 2) {
                recyclerView.m.onItemsRemoved(op.positionStart, op.itemCount);
                return;
            }
            if (cmd == 4) {
                recyclerView.m.onItemsUpdated(op.positionStart, op.itemCount);
                return;
            }
            if (cmd != 8) {
                return;
            }
            recyclerView.m.onItemsMoved(op.positionStart, op.itemCount);
            return;
        }
        recyclerView.m.onItemsAdded(op.positionStart, op.itemCount);
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuModel) {
            SubMenuModel subMenu = (SubMenuModel) menu;
            subMenu.parentMenu.getRootMenu().close(false);
        }
        OverflowPresenter presenter = (OverflowPresenter) this.target;
        MenuCallback callback = presenter.callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override // ObjectProvider
    public final Object create() {
        switch (this.type) {
            case 0:
                return ((ContextHolder) this.target).context;
            // Walks two levels, because target is another handler whose own target holds the
            // Context. Each call builds a fresh EmulatedModulesStore.
            case 1:
                Object obj = this.target;
                Context context = ((ContextHolder) ((DelegatingHandler) obj).target).context;
                return new EmulatedModulesStore(context);
            default:
                Class cls = (Class) this.target;
                try {
                    return S9.a.a(cls);
                } catch (Exception e) {
                    String className = String.valueOf(cls);
                    String message = N0_2.h(new StringBuilder(className.length() + 147), "Unable to create instance of ", className,
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.");
                    throw new RuntimeException(message, e);
                }
        }
    }

    @Override
    public final Object get() {
        Object obj = this.target;
        RemoteClient client = (RemoteClient) ((InstanceSource) obj).get();
        return new ClientHandle(client);
    }

    @Override
    public final Object apply(Object first, Object second) {
        return ((ValueMapper) this.target).apply(second);
    }

    @Override
    public final Object getInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException {
        String[] providerNames = {"GmsCore_OpenSSL", "AndroidOpenSSL"};
        ArrayList providers = new ArrayList();
        for (int i = 0; i < 2; i++) {
            Provider provider = Security.getProvider(providerNames[i]);
            if (provider != null) {
                providers.add(provider);
            }
        }
        Iterator it = providers.iterator();
        Exception firstError = null;
        while (it.hasNext()) {
            Provider provider = (Provider) it.next();
            try {
                return ((CryptoEngineSource) this.target).getInstance(algorithm, provider);
            } catch (Exception e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        // Reached when no preferred provider is registered or every one failed. It passes a null
        // provider to the engine source, and any exception from this call propagates.
        return ((CryptoEngineSource) this.target).getInstance(algorithm, null);
    }

    @Override // OnFailureListener
    public final void onFailure(Exception exc) {
        ((X3_2) this.target).e.d(InstrumentationData.Component.NATIVE_ESP, InstrumentationData.Method.COLLECT_SIGNALS, exc);
    }

    @Override
    public final void onPostMessage(WebView webView, WebMessage message, Uri sourceOrigin, boolean isMainFrame, ReplyProxy replyProxy) {
        // Expects a body like {"method":"finishSession","data":{"adSessionId":"s1"}}. Malformed
        // JSON or a missing key raises JSONException, which is only logged.
        String data = message.getData();
        try {
            JSONObject json = new JSONObject(data);
            String method = json.getString("method");
            String sessionId = json.getJSONObject("data").getString("adSessionId");
            boolean isStart = method.equals("startSession");
            JavaScriptSessionService service = (JavaScriptSessionService) this.target;
            // Methods other than startSession and finishSession are ignored.
            if (isStart) {
                service.startSession(sessionId);
            } else if (method.equals("finishSession")) {
                HashMap sessions = (HashMap) service.sessions;
                AdSession session = (AdSession) sessions.get(sessionId);
                // Unknown ids are ignored. Removing the session after finishing it makes a
                // repeated finishSession for the same id do nothing.
                if (session != null) {
                    session.finish();
                    sessions.remove(sessionId);
                }
            }
        } catch (JSONException e) {
            F5_2.o("Error parsing JS message in JavaScriptSessionService.", e);
        }
    }

    public final void writeMessage(int fieldNumber, Object message, Y0_2 schema) throws a0 {
        com.google.ads.interactivemedia.v3.internal.J_2 value = (com.google.ads.interactivemedia.v3.internal.J_2) message;
        Z_2 output = (Z_2) this.target;
        // The header built from fieldNumber and 2 goes out before the computed value. The schema
        // writes the message last and is handed this handler.
        output.c(fieldNumber, 2);
        output.n(value.c(schema));
        schema.e(this, value);
    }

    public final void markItemsUpdated(int positionStart, int itemCount) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getUnfilteredChildCount();
        // The range is half-open. With positionStart 3 and itemCount 2, positions 3 and 4 are
        // marked and position 5 is not.
        int positionEnd = positionStart + itemCount;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.f.getUnfilteredChildAt(i);
            ItemHolder holder = RecyclerView.F(child);
            // Ignored holders are skipped only in this loop; the cache loop below has no such
            // check.
            if (holder != null && !holder.shouldIgnore()) {
                int position = holder.position;
                if (position >= positionStart && position < positionEnd) {
                    holder.addFlags(2);
                    holder.addFlags(1024);
                    ((ItemLayoutParams) child.getLayoutParams()).insetsDirty = true;
                }
            }
        }
        ViewRecycler recycler = recyclerView.c;
        ArrayList cachedViews = recycler.cachedViews;
        // Walks the cache from the end so that, if recycling removes the entry, the indices still
        // to visit do not shift.
        for (int index = cachedViews.size() - 1; index >= 0; index--) {
            ItemHolder cachedHolder = (ItemHolder) cachedViews.get(index);
            if (cachedHolder != null) {
                int position = cachedHolder.position;
                if (position >= positionStart && position < positionEnd) {
                    cachedHolder.addFlags(2);
                    recycler.recycleCachedViewAt(index);
                }
            }
        }
        recyclerView.w0 = true;
    }

    public final void putBitmap(String key, Bitmap value) {
        CompactMap keyTypes = MediaMetadataCompat.d;
        // Keys registered in MediaMetadataCompat.d with a type other than 2 are rejected. Keys
        // absent from that map are accepted without a check.
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 2) {
            throw new IllegalArgumentException(StringConcat.concat("The ", key, " key cannot be used to put a Bitmap"));
        }
        ((Bundle) this.target).putParcelable(key, value);
    }

    @Override
    public final BitGrid encode(String contents, int format, EnumMap hints) {
        // Only format 15 is accepted; any other format throws with the format named in the
        // message.
        if (format != 15) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got ".concat(N0_2.z(format)));
        }
        // Prefixing 0 turns a UPC-A code into the equivalent EAN-13 code. For example,
        // 012345678905 becomes 0012345678905, which the EAN-13 encoder then draws.
        String padded = "0".concat(String.valueOf(contents));
        return ((Ean13Encoder) this.target).encode(padded, 8, hints);
    }

    /**
     * Scans attached children for a holder that is not removed and sits at position. A visible
     * match is returned at once. A hidden match is kept and, after the scan, returned only if its
     * view is no longer in the hidden list.
     */
    public final ItemHolder findViewHolder(int position) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getUnfilteredChildCount();
        ItemHolder hiddenHolder = null;
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.F(recyclerView.f.getUnfilteredChildAt(i));
            if (holder != null && !holder.isRemoved() && holder.position == position) {
                if (!((ArrayList) recyclerView.f.hiddenViews).contains(holder.itemView)) {
                    return holder;
                }
                hiddenHolder = holder;
            }
        }
        if (hiddenHolder == null || ((ArrayList) recyclerView.f.hiddenViews).contains(hiddenHolder.itemView)) {
            return null;
        }
        return hiddenHolder;
    }

    public final void offsetPositionsForAdd(int positionStart, int itemCount) {
        // Shifts every holder at or after positionStart by itemCount. Inserting 2 items at 5 moves
        // a holder at 7 to 9 and leaves one at 4 alone. Cached holders shift too, and then a
        // layout is requested.
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getUnfilteredChildCount();
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.F(recyclerView.f.getUnfilteredChildAt(i));
            if (holder != null && !holder.shouldIgnore() && holder.position >= positionStart) {
                holder.offsetPosition(itemCount, false);
                // Only shifted attached holders mark the structure as changed; cached ones do not.
                recyclerView.s0.structureChanged = true;
            }
        }
        ArrayList cachedViews = recyclerView.c.cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemHolder cachedHolder = (ItemHolder) cachedViews.get(i);
            if (cachedHolder != null && cachedHolder.position >= positionStart) {
                cachedHolder.offsetPosition(itemCount, false);
            }
        }
        recyclerView.requestLayout();
        recyclerView.v0 = true;
    }

    public final void offsetPositionsForMove(int from, int to) {
        RecyclerView recyclerView = (RecyclerView) this.target;
        int childCount = recyclerView.f.getUnfilteredChildCount();
        int cachedOffset = -1;
        // Moving from 2 to 5 covers positions 2 to 5: the holder at 2 jumps by +3 to 5, and those
        // at 3, 4 and 5 step by -1. Moving from 5 to 2 sends 5 to 2 and steps 2, 3 and 4 by +1.
        // When from equals to, only that holder matches and it shifts by 0.
        int childOffset = from < to ? -1 : 1;
        int start = from < to ? from : to;
        int end = from > to ? from : to;
        for (int i = 0; i < childCount; i++) {
            ItemHolder holder = RecyclerView.F(recyclerView.f.getUnfilteredChildAt(i));
            if (holder != null) {
                int position = holder.position;
                if (position >= start && position <= end) {
                    if (position == from) {
                        holder.offsetPosition(to - from, false);
                    } else {
                        holder.offsetPosition(childOffset, false);
                    }
                    recyclerView.s0.structureChanged = true;
                }
            }
        }
        ViewRecycler recycler = recyclerView.c;
        // getClass here only throws NullPointerException early if the recycler is null.
        recycler.getClass();
        int cachedStart;
        int cachedEnd;
        // Recomputes the same range and step for cached holders, so they stay consistent with the
        // attached ones.
        if (from < to) {
            cachedStart = from;
            cachedEnd = to;
        } else {
            cachedStart = to;
            cachedEnd = from;
            cachedOffset = 1;
        }
        ArrayList cachedViews = recycler.cachedViews;
        int size = cachedViews.size();
        for (int i = 0; i < size; i++) {
            ItemHolder cachedHolder = (ItemHolder) cachedViews.get(i);
            if (cachedHolder != null) {
                int position = cachedHolder.position;
                if (position >= cachedStart && position <= cachedEnd) {
                    if (position == from) {
                        cachedHolder.offsetPosition(to - from, false);
                    } else {
                        cachedHolder.offsetPosition(cachedOffset, false);
                    }
                }
            }
        }
        recyclerView.requestLayout();
        recyclerView.v0 = true;
    }

    public final void putLong(String key, long value) {
        CompactMap keyTypes = MediaMetadataCompat.d;
        // Same rule as putBitmap, except that the key's registered type must be 0.
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 0) {
            throw new IllegalArgumentException(StringConcat.concat("The ", key, " key cannot be used to put a long"));
        }
        ((Bundle) this.target).putLong(key, value);
    }

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        OverflowPresenter presenter = (OverflowPresenter) this.target;
        // Opening the presenter's own menu is refused. Any other menu must be a SubMenuModel, or
        // the cast throws.
        if (menu == presenter.menu) {
            return false;
        }
        ((SubMenuModel) menu).item.getClass();
        presenter.getClass();
        MenuCallback callback = presenter.callback;
        // Without a callback nothing opens and false is returned.
        if (callback != null) {
            return callback.onOpenSubMenu(menu);
        }
        return false;
    }

    public final void putString(String key, String value) {
        CompactMap keyTypes = MediaMetadataCompat.d;
        // Same rule with type 1, and the value is stored as a CharSequence.
        if (keyTypes.containsKey(key) && ((Integer) keyTypes.get(key)).intValue() != 1) {
            throw new IllegalArgumentException(StringConcat.concat("The ", key, " key cannot be used to put a String"));
        }
        ((Bundle) this.target).putCharSequence(key, value);
    }

    @Override
    public final void handle() throws IOException, XmlPullParserException {
        // Reads the current tag's attributes and honors only defaultErrorCode. After the last
        // attribute it parses the nested split-install-error tags, so the default is set before
        // they are read.
        TagParser tagParser = (TagParser) this.target;
        int i = 0;
        while (true) {
            XmlPullParser parser = tagParser.parser;
            if (i >= parser.getAttributeCount()) {
                tagParser.parseTags("split-install-error", new w4_2(tagParser, 2));
                return;
            } else {
                if ("defaultErrorCode".equals(parser.getAttributeName(i))) {
                    String attributeValue = parser.getAttributeValue(i);
                    // The attribute holds an error name that is looked up in ErrorCodes.byName. An
                    // unknown name throws IllegalArgumentException and stops parsing.
                    Integer code = (Integer) ErrorCodes.byName.get(attributeValue);
                    if (code != null) {
                        tagParser.result.defaultErrorCode = code;
                    } else {
                        String name = String.valueOf(attributeValue);
                        throw new IllegalArgumentException(name.concat(" is unknown error."));
                    }
                }
                i++;
            }
        }
    }

    @Override
    public final Object parse(Uri uri, SourceInputStream inputStream) throws ParsingException {
        try {
            try {
                // A new pull parser is made from the factory target on every call.
                XmlPullParser parser = ((XmlPullParserFactory) this.target).newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(inputStream, null);
                return (StreamingManifest) new MediaElementParser(uri.toString()).parse(parser);
            } catch (XmlPullParserException e) {
                // An IOException carried as the detail is rethrown as itself. Other XML errors
                // become a malformed-manifest ParsingException.
                if (e.getDetail() instanceof IOException) {
                    throw (IOException) e.getDetail();
                }
                throw ParsingException.malformedManifest(null, e);
            }
        } catch (Throwable thrown) {
            // Rethrows everything unchanged, including the checked IOException that this method
            // does not declare.
            throw sneakyThrow(thrown);
        }
    }

    public DelegatingHandler(int type) {
        this.type = type;
        // Types 12, 18 and 26 get a new XmlPullParserFactory, Bundle or Ean13Encoder as target,
        // and every other type gets an empty SparseArray. A failure to create the factory is
        // wrapped in a RuntimeException.
        switch (type) {
            case 12:
                try {
                    this.target = XmlPullParserFactory.newInstance();
                    break;
                } catch (XmlPullParserException e) {
                    throw new RuntimeException("Couldn't create XmlPullParserFactory instance", e);
                }
            case 18:
                this.target = new Bundle();
                break;
            case 26:
                this.target = new Ean13Encoder(0);
                break;
            default:
                this.target = new SparseArray();
                break;
        }
    }

    public DelegatingHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public DelegatingHandler(JavaScriptSessionService service) {
        this.type = 19;
        // Fails at construction on a null service rather than on the first message.
        Objects.requireNonNull(service);
        this.target = service;
    }

    public DelegatingHandler(Context context, Executor executor) {
        this.type = 22;
        E3_2 e3_2 = new E3_2(context, 1);
        S8 s8 = new S8(e3_2);
        // The object handed to the executor is the same one stored as target, so its work may
        // already be running when the constructor returns.
        executor.execute(s8);
        this.target = s8;
    }

    public DelegatingHandler(Z_2 output) {
        this.type = 20;
        Charset charset = w0_2.a;
        this.target = output;
        // Links both ways, so the output keeps a reference back to this handler.
        output.a = this;
    }

    public DelegatingHandler(boolean initialValue) {
        this.type = 24;
        this.target = new AtomicBoolean(initialValue);
    }

    public DelegatingHandler(MediaMetadataCompat metadata) {
        this.type = 18;
        // The Bundle copy constructor gives this handler its own Bundle. The put methods then
        // change the copy, not the bundle it was copied from.
        Bundle bundle = new Bundle(metadata.a);
        this.target = bundle;
        android.support.v4.media.session.q_2.q(bundle);
    }

    // Rethrows a checked exception that the calling method does not declare.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at runtime and the original throwable propagates
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
