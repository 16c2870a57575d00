// Stand-in for AndroidX Fragment (androidx.fragment:fragment, an AAR): a part of an activity's UI with its own
// lifecycle, moved by the FragmentManager that holds it.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    ViewGroup mContainer;
    int mFragmentId;
    boolean mAdded;
    boolean mFromLayout;

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Resources getResources() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mHost.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public View getView() {
        return mView;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    /**
     * Accepted at any time; the library throws once the fragment is added and its state saved.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final int getId() {
        return mFragmentId;
    }

    /** The manager of the fragments placed inside this one; their containers are looked up in this fragment's view. */
    public final FragmentManager getChildFragmentManager() {
        // Made even before attach; the library throws when there is no host yet.
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.mState = mState;
        }
        return mChildFragmentManager;
    }

    /**
     * No callback here needs a super call; the library throws SuperNotCalledException when an
     * override skips one.
     */
    public void onAttach(Context context) {
        if (mHost != null) {
            onAttach((Activity) mHost);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
