/*
 * Holds one Volley request queue for the whole process. The queue is created lazily on the first
 * getInstance call and uses the application context, so it outlives any activity. It needs
 * MyApplication.onCreate to have run first.
 */
package net.garrerex.almancak.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.garrerex.almancak.core.MyApplication;

public class VolleySingleton {

    private static VolleySingleton sInstance = null;
    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    public static VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
