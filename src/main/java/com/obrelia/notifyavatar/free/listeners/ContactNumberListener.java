/*
 * Two callbacks: a saved flag, and a contact name with its number.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface ContactNumberListener {

    void isSavedContact(boolean isSaved);
    void getContactDetails(String contactName, String phoneNumber);
}
