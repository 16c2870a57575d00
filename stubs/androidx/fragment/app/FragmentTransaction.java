// Stand-in for AndroidX FragmentTransaction (androidx.fragment:fragment, an AAR): a set of replace/remove
// operations run together on the main thread when committed.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Removes every fragment in the container, then adds this one. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        // A zero id is accepted; the library throws for a zero containerViewId.
        fragment.mFragmentId = containerViewId;
        mOps.add(() -> {
            for (Fragment old : mManager.getFragments()) {
                if (old.mFragmentId == containerViewId && old != fragment) mManager.removeFragment(old);
            }
            if (!fragment.mAdded) mManager.addFragment(fragment);
        });
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(() -> mManager.removeFragment(fragment));
        return this;
    }

    /** Runs the operations on a later pass of the main thread; throws once the host's state is saved. */
    public int commit() {
        // Committing again reposts the operations; the library throws on a second commit.
        checkStateLoss();
        return commitAllowingStateLoss();
    }

    public int commitAllowingStateLoss() {
        new Handler(Looper.getMainLooper()).post(this::run);
        return -1;
    }

    private void checkStateLoss() {
        if (mManager.isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
    }

    private void run() {
        for (Runnable op : mOps) op.run();
    }
}
