/*
 * Callback with one no-argument method signalling readiness.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface AdsListener {
    void isReady();
}
