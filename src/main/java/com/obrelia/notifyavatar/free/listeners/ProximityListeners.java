/*
 * Two no-argument callbacks, one for near and one for far.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface ProximityListeners {
    void near();
    void far();
}
