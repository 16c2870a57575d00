/*
 * Reads the module names saved under modules_to_uninstall_if_emulated in the
 * playcore_split_install_internal preferences. It holds a lock on the class object while reading,
 * so concurrent callers are serialized.
 */
package app.splitinstall;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class EmulatedModulesStore {
    public final Context context;

    public EmulatedModulesStore(Context context) {
        this.context = context;
    }

    public final Set getModulesToUninstallIfEmulated() {
        Set<String> modulesToUninstallIfEmulated;
        synchronized (EmulatedModulesStore.class) {
            try {
                modulesToUninstallIfEmulated = this.context.getSharedPreferences("playcore_split_install_internal", 0).getStringSet("modules_to_uninstall_if_emulated", new HashSet());
                // A missing key, a null result or any exception all yield an empty HashSet, so
                // callers never receive null.
                if (modulesToUninstallIfEmulated == null) {
                    modulesToUninstallIfEmulated = new HashSet<>();
                }
            } catch (Exception unused) {
                modulesToUninstallIfEmulated = new HashSet<>();
            }
        }
        return modulesToUninstallIfEmulated;
    }
}
