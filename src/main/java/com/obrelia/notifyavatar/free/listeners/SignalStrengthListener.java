/*
 * Two callbacks: signal lost, and signal restored with an int strength.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface SignalStrengthListener {
    void onNoSignal();
    void onSignalRestored(int strength);
}
