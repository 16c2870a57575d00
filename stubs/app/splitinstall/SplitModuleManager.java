// Stand-in: Play Core's split-install manager (renamed), as FallbackSelector implements it.
package app.splitinstall;

import java.util.Set;

public interface SplitModuleManager {
    void registerListener(InstallStateListener listener);

    Set getListeners();

    void unregisterListener(InstallStateListener listener);
}
