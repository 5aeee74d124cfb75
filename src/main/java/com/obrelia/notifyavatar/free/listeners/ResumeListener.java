/*
 * Callback with one no-argument onResume method for resume events.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface ResumeListener {
    void onResume();
}
