package com.obrelia.notifyavatar.free.listeners;

/**
 * Called once the TTS engine has finished initialising, whether or not it succeeded.
 */
public interface TtsInitializedListener {
    void onTtsInitialized();
}
