// Stand-in for AndroidX FragmentManager (androidx.fragment:fragment, an AAR): holds the added fragments of an
// activity (or of a parent fragment) and brings each to the state of its host.
package androidx.fragment.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final FragmentActivity mActivity;
    private final Fragment mParent;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    int mState = Fragment.INITIALIZING;
    boolean mStateSaved;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) return mAdded.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public boolean isStateSaved() {
        FragmentActivity host = host();
        return host != null && host.getSupportFragmentManager().mStateSaved;
    }

    FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    void addFragment(Fragment f) {
        if (mAdded.contains(f)) throw new IllegalStateException("Fragment already added: " + f);
        f.mAdded = true;
        mAdded.add(f);
        moveToState(f, mState);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
    }

    void dispatchState(int state) {
        mState = state;
        for (Fragment f : getFragments()) moveToState(f, state);
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : getFragments()) {
            f.onConfigurationChanged(newConfig);
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatchConfigurationChanged(newConfig);
        }
    }

    /** Saves each fragment's state (and its children's) into outState, by position. */
    void saveAllState(Bundle outState) {
        // Each bundle goes under its own positional key; the library writes one parcelable of all
        // fragment state, which its activity reads back.
        mStateSaved = true;
        for (int i = 0; i < mAdded.size(); i++) {
            Fragment f = mAdded.get(i);
            Bundle state = new Bundle();
            f.onSaveInstanceState(state);
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.saveAllState(state);
            outState.putBundle("android:fragment:" + i, state);
        }
    }

    /** Makes the fragment of a {@code <fragment>} layout tag, adds it at once and returns its view. */
    View onCreateView(View parent, Context context, AttributeSet attrs) {
        String fname = attrs.getAttributeValue(null, "class");
        if (fname == null) fname = attrs.getAttributeValue(ANDROID_NS, "name");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", 0);
        if (id != 0 && findFragmentById(id) != null) {
            throw new IllegalArgumentException(attrs.getPositionDescription() + ": Duplicate id 0x"
                    + Integer.toHexString(id) + " with another fragment for " + fname);
        }
        Fragment f;
        try {
            f = (Fragment) context.getClassLoader().loadClass(fname).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + fname, e);
        }
        f.mFromLayout = true;
        f.mFragmentId = id;
        f.mContainer = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        addFragment(f);
        // Inflated during the host's onCreate, the fragment already gets onActivityCreated here;
        // the library only creates its view then and waits for the host's start.
        moveToState(f, Math.max(mState, Fragment.ACTIVITY_CREATED));
        if (f.mView == null) throw new IllegalStateException("Fragment " + fname + " did not create a view.");
        if (id != 0) f.mView.setId(id);
        return f.mView;
    }

    void moveToState(Fragment f, int state) {
        while (f.mState < state) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = host();
                    f.onAttach((Context) f.mHost);
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    if (!f.mFromLayout) f.mContainer = findContainer(f);
                    // The saved-state bundle is always null here; the library passes each
                    // recreated fragment the bundle it saved.
                    f.mView = f.onCreateView(f.mHost.getLayoutInflater(), f.mContainer, null);
                    if (f.mView != null) {
                        if (!f.mFromLayout && f.mContainer != null) f.mContainer.addView(f.mView);
                        f.onViewCreated(f.mView, null);
                    }
                    f.onActivityCreated(null);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    break;
                default:
                    f.onResume();
            }
            f.mState++;
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatchState(f.mState);
        }
        while (f.mState > state) {
            if (f.mChildFragmentManager != null) f.mChildFragmentManager.dispatchState(f.mState - 1);
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
            }
            f.mState--;
        }
    }

    private ViewGroup findContainer(Fragment f) {
        int id = f.mFragmentId;
        if (id == 0) return null;
        View view = mParent != null ? (mParent.mView == null ? null : mParent.mView.findViewById(id)) : mActivity.findViewById(id);
        if (!(view instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(id) + " for fragment " + f);
        }
        return (ViewGroup) view;
    }
}
