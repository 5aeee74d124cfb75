/*
 * Progress callback taking a progress number and an app, plus a completion call.
 */
package com.obrelia.notifyavatar.free.listeners;

import android.content.pm.ApplicationInfo;

public interface LoadingInstalledAppProgressListener {
    void onProgress(int currentProgress, ApplicationInfo appInfo);
    void onCompleted();
}
