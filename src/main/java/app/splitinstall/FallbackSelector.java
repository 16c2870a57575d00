/*
 * Acts as a SplitModuleManager that forwards listener registration, removal and lookup to one of
 * two managers supplied by CachedObjectProvider instances. The choice is made anew on every call
 * through selectDelegate. A change in the condition between calls therefore sends later calls to
 * the other manager.
 */
package app.splitinstall;

import app.provider.CachedObjectProvider;

import java.util.Set;

public final class FallbackSelector implements SplitModuleManager {
    public final CachedObjectProvider defaultDelegate;
    public final CachedObjectProvider conditionalDelegate;
    public final CachedObjectProvider conditionSource;

    public FallbackSelector(CachedObjectProvider defaultDelegate, CachedObjectProvider conditionalDelegate, CachedObjectProvider conditionSource) {
        this.defaultDelegate = defaultDelegate;
        this.conditionalDelegate = conditionalDelegate;
        this.conditionSource = conditionSource;
    }

    @Override
    public final void registerListener(InstallStateListener listener) {
        selectDelegate().registerListener(listener);
    }

    // Uses the conditional delegate whenever the condition source yields a value.
    public final SplitModuleManager selectDelegate() {
        // Only whether the condition value is null matters; the value itself is discarded.
        if (this.conditionSource.create() != null) {
            return (SplitModuleManager) this.conditionalDelegate.create();
        }
        return (SplitModuleManager) this.defaultDelegate.create();
    }

    @Override
    public final Set getListeners() {
        return selectDelegate().getListeners();
    }

    @Override
    public final void unregisterListener(InstallStateListener listener) {
        selectDelegate().unregisterListener(listener);
    }
}
