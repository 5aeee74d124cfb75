/*
 * Start, completion and termination callbacks of one speech job.
 */
package com.obrelia.common.util.listener;

public interface TTSHandleListener {

	void onStart();
	void onComplete();
	void terminate();
}
