/*
 * Two no-argument callbacks: one for processing, one for cancel.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface LoadingDialogListener {

    void onProcessing();
    void cancel();
}
