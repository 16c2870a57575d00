/*
 * Static helpers around player fragments: obtainTvbPlayerFragment reports whether a fragment was
 * supplied, and checkUrlScheme compares the schemes of two URL strings.
 */
package com.cydara.media;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.cydara.media.fragment.BaseVideoPlayerFragment;

public class PlayerFragmentFactory {
    /**
     * Stored without the colon, matching the form Uri.getScheme() returns.
     */
    public static final String SCHEME_OCTOSHAPE = "octoshape";       // "octoshape:"

    /**
     * TextUtils.equals treats two null schemes as equal, so two strings that both lack a scheme
     * compare true.
     */
    private static boolean checkUrlScheme(String u1, String u2) {
        Uri uri1 = Uri.parse(u1);
        Uri uri2 = Uri.parse(u2);
        return TextUtils.equals(uri1.getScheme(), uri2.getScheme());
    }

    private static void createPlayerFragment(BaseVideoPlayerFragment mediaPlayerFragment, @Nullable Bundle bundle, @Nullable BaseVideoPlayerFragment.Listener... listeners) {
    }

    public static synchronized boolean obtainTvbPlayerFragment(FragmentTransaction ft, @IdRes int layoutViewId,
                                                            BaseVideoPlayerFragment mediaPlayerFragment,
                                                            @Nullable Bundle bundle, @Nullable BaseVideoPlayerFragment.Listener... listeners) throws Exception {
        // Returns false only for a null fragment and true for any other.
        if (mediaPlayerFragment == null) {
            return false;
        }
        return true;
    }
}
