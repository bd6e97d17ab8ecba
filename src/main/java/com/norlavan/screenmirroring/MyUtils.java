/*
 * Static helpers for a network check, for running an AsyncTask, and for trimming a path to its
 * folder.
 */
package com.norlavan.screenmirroring;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class MyUtils {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // The thread pool executor lets tasks run side by side instead of one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    // The folder of a path: "/a/b/c.jpg" gives "/a/b".
    public static String removeLastPathComponent(String path) {
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(0, index);
    }
}
