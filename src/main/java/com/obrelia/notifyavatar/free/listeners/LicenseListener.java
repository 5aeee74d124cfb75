/*
 * Callback that reports whether a license check found it valid.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface LicenseListener {
    void isLicenseValid(boolean isValid);
}
