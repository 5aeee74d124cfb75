/*
 * Two no-argument callbacks for a dialog's cancel and ok outcomes.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface InfoDialogListener {

    void onCancel();
    void onOk();
}
