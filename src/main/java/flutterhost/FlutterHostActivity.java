package flutterhost;

import io.flutter.embedding.android.FlutterFragmentActivity;

/**
 * Base of the activities that show Flutter; subclasses give the shared engine through provideFlutterEngine.
 */
public class FlutterHostActivity extends FlutterFragmentActivity {
}
