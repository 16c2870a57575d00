/*
 * Routes Google Tag Manager function-call tags and macros to native code. Once a container is
 * available, each custom function name is bound to a small callback class. Almost every callback
 * forwards straight to the shared object held in SplashActivity.agent, and passes on the tag's
 * parameter map where the agent method takes one. customEvent instead pushes its parameters into
 * the Tag Manager data layer itself. setNewQueryString first flattens its parameters into a query
 * fragment. The static context field must be set by the constructor before a customEvent tag
 * fires.
 */
package com.cydara.iNews.Tracking;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.cydara.iNews.SplashActivity;

import java.net.URLEncoder;
import java.util.Map;

public class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
    /**
     * Static, so a later constructor call replaces the context that every callback sees; it is
     * read only by customEvent when fetching the TagManager instance.
     */
    protected static Context context;

    public ContainerLoadedCallback(Context context){
        this.context = context;
    }

    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
        // Called by Tag Manager when the holder gets a container. The callbacks are registered on
        // that Container object, so each newly delivered container needs this step again.
        registerCallbacksForContainer(containerHolder.getContainer());
    }

    /**
     * Static and free of instance state, so it can also be called directly for a container
     * obtained without this listener.
     */
    public static void registerCallbacksForContainer(Container container) {
        // Each string must equal the custom function name that the container's tags call. Tag
        // callbacks return nothing and only act.
        container.registerFunctionCallTagCallback("comScore", new comScore());
        container.registerFunctionCallTagCallback("customPVTag", new customPVTag());

        container.registerFunctionCallTagCallback("customEvent", new customEvent());

        container.registerFunctionCallTagCallback("customVideoStart", new customVideoStart());
        container.registerFunctionCallTagCallback("customVideoPlay", new customVideoPlay());
        container.registerFunctionCallTagCallback("customVideoPause", new customVideoPause());
        container.registerFunctionCallTagCallback("customVideoStop", new customVideoStop());
        container.registerFunctionCallTagCallback("customVideoFinish", new customVideoFinish());
        container.registerFunctionCallTagCallback("customTimerStart", new customTimerStart());
        container.registerFunctionCallTagCallback("customTimerStop", new customTimerStop());
        container.registerFunctionCallTagCallback("setNewQueryString", new setNewQueryString());
        container.registerFunctionCallTagCallback("dynamicScnName", new dynamicScnName());

        // Macro callbacks differ from tag callbacks: the value they return is substituted into the
        // container wherever the macro is referenced.
        container.registerFunctionCallMacroCallback("customDuration", new customDuration());
        container.registerFunctionCallMacroCallback("customFormatDuration", new customFormatDuration());
        container.registerFunctionCallMacroCallback("customInterval", new customInterval());
        container.registerFunctionCallMacroCallback("currentTime", new currentTime());

    }

    private static class currentTime implements Container.FunctionCallMacroCallback {
        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            // The timeFormat parameter is passed to the agent's getCurrentTime as a format string.
            // If the macro is called without it, toString on the missing value throws
            // NullPointerException.
            return SplashActivity.agent.getCurrentTime(parameters.get("timeFormat").toString());
        }
    }

    private static class customInterval implements Container.FunctionCallMacroCallback {
        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            return SplashActivity.agent.getCustomInterval();
        }
    }

    private static class customFormatDuration implements Container.FunctionCallMacroCallback {
        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            return SplashActivity.agent.getCustomFormatDuration();
        }
    }

    private static class customDuration implements Container.FunctionCallMacroCallback {
        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            return SplashActivity.agent.getCustomDuration();
        }
    }

    private static class dynamicScnName implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.dynamicScnName(parameters);
        }
    }

    private static class setNewQueryString implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // Each pair is prefixed with '&', including the first, so the result can be appended
            // straight after an existing query. An empty map leaves an empty string. Example: {a:
            // "x y"} becomes "&a=x+y".
            String newQueryString = "";
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Values are encoded with the one-argument URLEncoder.encode, which uses the
                // platform default charset. Keys are not encoded, and a null value throws on
                // toString.
                String param = entry.getKey().toString()+"="+ URLEncoder.encode(entry.getValue().toString());
                newQueryString = newQueryString+"&"+param;
            }
            SplashActivity.agent.setNewQueryString(newQueryString);
        }
    }

    private static class customTimerStop implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customTimerStop();
        }
    }

    private static class customTimerStart implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customTimerStart();
        }
    }

    private static class customVideoFinish implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customVideoFinish();
        }
    }

    private static class customVideoStop implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customVideoStop();
        }
    }

    private static class customVideoPause implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customVideoPause();
        }
    }

    private static class customVideoPlay implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customVideoPlay();
        }
    }

    private static class customVideoStart implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customVideoStart(parameters);
        }
    }

    private static class customEvent implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            // Pushing the raw parameters lets the container's own triggers react to them. dispatch
            // then sends queued hits now instead of waiting for the next automatic dispatch.
            TagManager tagManager = TagManager.getInstance(context);
            DataLayer datalayer = tagManager.getDataLayer();

            datalayer.push(parameters);
            TagManager.getInstance(context).dispatch();
        }

    }

    private static class customPVTag implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.customPVTag(parameters);
        }
    }

    private static class comScore implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            SplashActivity.agent.comScore(parameters);
        }
    }
}
