// Stand-in for the Crashlytics kit of Fabric; crash reports go through the app's own handler.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
