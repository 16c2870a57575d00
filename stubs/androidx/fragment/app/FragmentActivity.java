// Stand-in for AndroidX FragmentActivity (androidx.fragment:fragment, an AAR): an Activity whose fragments move
// with its lifecycle and whose layouts may hold <fragment> tags.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state restores no fragments here; the library recreates the saved fragments in
        // onCreate.
        super.onCreate(savedInstanceState);
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.mStateSaved = false;
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.mStateSaved = false;
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        // Stopping leaves commits allowed; in the library a stopped host also counts as state
        // saved.
        super.onStop();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragments.saveAllState(outState);
    }

    /** The layout inflater's factory: a {@code <fragment>} tag becomes a fragment of this activity. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return mFragments.onCreateView(parent, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
