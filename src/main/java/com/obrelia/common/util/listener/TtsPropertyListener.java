/*
 * Callbacks for TTS properties: language, default engine, data availability, loaded.
 */
package com.obrelia.common.util.listener;

public interface TtsPropertyListener {

	void propertyLoaded();
	void getTtsLang(String lang);
	void getDefaultTtsEngine(String engine);
	void isTtsDataAvailable(boolean isTtsAvailable);
}
