/*
 * Start and stop callbacks of speech, as passed to speakMyWord.
 */
package com.obrelia.common.util.listener;

public interface TtsListener {

	void onTtsStarted();
	void onTtsStopped();
}
