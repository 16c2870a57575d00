// Stand-in for Flutter's engine PluginRegistry (Flutter embedding): attaches each plugin once; a plugin whose
// class is already added is skipped.
package io.flutter.embedding.engine.plugins;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter declares this registry as an interface; here only add attaches, with no remove or
 * activity binding.
 */
public class PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new HashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        if (plugins.containsKey(plugin.getClass())) {
            Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered with this FlutterEngine.");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
    }
}
