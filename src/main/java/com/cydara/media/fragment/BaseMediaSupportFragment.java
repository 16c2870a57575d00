/*
 * Shared skeleton for the player fragments. The subclass supplies the layout id and initialize().
 * onCreateView inflates the layout, and onViewCreated then runs initialize(), so initialize() can
 * already find the inflated views. initialize() runs on every view creation, not only the first.
 */
package com.cydara.media.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the player fragments: inflates getContentView() and calls initialize() once the view
 * exists, before the fragment resumes.
 */
public abstract class BaseMediaSupportFragment extends Fragment {

    /**
     * The runtime simple class name, so each subclass logs under its own name.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * The activity the fragment is attached to, set in onAttach.
     */
    protected Activity currentlyAssociatedActivity;

    protected abstract int getContentView();

    protected abstract void initialize();

    protected abstract void initialUIComponents(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        currentlyAssociatedActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getContentView(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize();
    }
}
