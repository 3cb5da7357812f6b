/*
 * Keeps the process's Application instance in a static field so that code without a Context can
 * reach the application context. getAppContext works only after onCreate has run; before that
 * sInstance is null.
 */
package net.garrerex.almancak.core;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }
}
