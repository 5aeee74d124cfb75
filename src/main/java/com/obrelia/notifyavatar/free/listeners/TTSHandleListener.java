package com.obrelia.notifyavatar.free.listeners;

/**
 * Handle on a running speech: completion, or a request from another event to stop it.
 */
public interface TTSHandleListener {
    void onComplete();
    void terminate();
}
