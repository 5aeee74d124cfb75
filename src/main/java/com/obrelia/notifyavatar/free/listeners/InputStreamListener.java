/*
 * Callback that receives one InputStream; nothing here says who closes it.
 */
package com.obrelia.notifyavatar.free.listeners;

import java.io.InputStream;

public interface InputStreamListener {
    void inputStream(InputStream is);
}
