/*
 * Three no-argument callbacks, one for each sharing choice offered.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface ShareOptionsListener {

    void onGmailShareOption();
    void onFacebookShareOption();
    void onMessageShareOption();

}
