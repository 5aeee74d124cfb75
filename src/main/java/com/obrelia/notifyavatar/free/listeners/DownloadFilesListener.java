/*
 * Three callbacks: download finished, upload finished, each with an object, and download
 * cancelled.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface DownloadFilesListener {
    void downloadCompleted(Object object);
    void uploadCompleted(Object object);
    void downloadCancelled();
}
