// Stand-in for Flutter's embedding (the engine is not served here): an Activity and nothing more.
package io.flutter.app;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
