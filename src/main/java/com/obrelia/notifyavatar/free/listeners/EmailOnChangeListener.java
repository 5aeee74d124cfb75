/*
 * Callback that receives the current and the selected email strings.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface EmailOnChangeListener {
    void onChange(String currentEmail, String selectedEmail);
}
