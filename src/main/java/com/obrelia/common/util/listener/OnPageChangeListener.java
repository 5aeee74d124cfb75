/*
 * Callback told of a page change, with the event passed as an Object.
 */
package com.obrelia.common.util.listener;

public interface OnPageChangeListener {

	void onPageChanged(Object eventObj);
}
