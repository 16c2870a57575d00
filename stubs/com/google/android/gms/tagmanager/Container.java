// Stand-in: Google Tag Manager's Container: its string values and the function-call tag and macro callbacks registered on it.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {
    private final Map<String, String> values;
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();
    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<>();

    public Container(Map<String, String> values) {
        this.values = values;
    }

    /** The value of a key, "" when the container has none. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
        tagCallbacks.put(customTagName, callback);
    }

    public void registerFunctionCallMacroCallback(String customMacroName, FunctionCallMacroCallback callback) {
        macroCallbacks.put(customMacroName, callback);
    }

    /** Fires a function-call tag, as the container's rules do; false when no callback is registered. */
    public boolean callTag(String customTagName, Map<String, Object> parameters) {
        FunctionCallTagCallback callback = tagCallbacks.get(customTagName);
        if (callback != null) {
            callback.execute(customTagName, parameters);
        }
        return callback != null;
    }

    /** Evaluates a function-call macro; null when no callback is registered. */
    public Object callMacro(String customMacroName, Map<String, Object> parameters) {
        FunctionCallMacroCallback callback = macroCallbacks.get(customMacroName);
        return callback == null ? null : callback.getValue(customMacroName, parameters);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String macroName, Map<String, Object> parameters);
    }
}
