/*
 * Application class that takes multidex support from MultiDexApplication and adds nothing.
 */
package com.obrelia.notifyavatar.free;

import android.support.multidex.MultiDexApplication;

public class MyMultiDexApplication extends MultiDexApplication {

}
