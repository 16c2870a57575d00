/*
 * Runnable whose kind picks its job: 0 does nothing, and any other value loads emoji data inside a
 * named trace section when a loader instance exists.
 */
package com.google.common.util.concurrent;

import android.os.Trace;

import emoji.EmojiLoader;
import tracing.TraceSupport;

public final class U_2 implements Runnable {
    public final int a;

    public U_2(int kind) {
        this.a = kind;
    }

    private void a() {
    }

    @Override
    public final void run() {
        switch (a) {
            case 0: return;
            default: {
                // endSection runs in finally so the opened trace section is closed even if loading
                // throws.
                try {
                    int traceState = TraceSupport.traceState;
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiLoader.instance != null) {
                        EmojiLoader.get().load();
                    }
                } finally {
                    int traceStateAtEnd = TraceSupport.traceState;
                    Trace.endSection();
                }
            }
        }
    }
}
