// Stand-in for Flutter's FlutterFragmentActivity (Flutter embedding): a FragmentActivity that shows Flutter on the
// engine its provideFlutterEngine gives (or one it makes) and lets configureFlutterEngine set that engine up.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is put on screen here, unlike Flutter's FlutterFragmentActivity, which adds a
        // FlutterFragment that renders the engine's UI.
        FlutterEngine flutterEngine = provideFlutterEngine(this);
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
