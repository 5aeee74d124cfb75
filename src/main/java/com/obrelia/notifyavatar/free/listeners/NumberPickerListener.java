/*
 * Callback that receives a single int each time a value changes.
 */
package com.obrelia.notifyavatar.free.listeners;

public interface NumberPickerListener {
    void onChange(int value);
}
