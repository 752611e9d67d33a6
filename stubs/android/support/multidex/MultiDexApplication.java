// Stand-in for the Android support library's MultiDexApplication (not served here): a plain
// Application, as Android 5 and later load every dex file by themselves.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
