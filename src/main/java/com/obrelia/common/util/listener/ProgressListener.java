/*
 * Progress callbacks of a long job: start, error message, completion.
 */
package com.obrelia.common.util.listener;

public interface ProgressListener {

	void onStart();
	void onError(String message);
	void onComplete();
}
