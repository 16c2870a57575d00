// Stand-in for Flutter's FlutterApplication (Flutter embedding, not on Maven Central): the Application base of a
// Flutter app. There is no native Flutter loader to start here.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
