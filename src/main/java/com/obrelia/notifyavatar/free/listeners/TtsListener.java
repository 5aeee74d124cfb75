package com.obrelia.notifyavatar.free.listeners;

/**
 * Speech state changes of the TTS plugin.
 */
public interface TtsListener {
    void onTtsStarted();
    void onTtsStopped();
    void onTtsPaused();
    void onTtsResumed();
}
