/*
 * Callback handed the TextToSpeechPlugin through onTtsInitialized.
 */
package com.obrelia.common.util.listener;

import com.obrelia.common.util.plugin.TextToSpeechPlugin;

public interface TtsInitializedListener {

	void onTtsInitialized(TextToSpeechPlugin plugin);
}
