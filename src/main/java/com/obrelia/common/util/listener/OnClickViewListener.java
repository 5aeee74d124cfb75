/*
 * Callback handed one clicked item, passed as a plain Object.
 */
package com.obrelia.common.util.listener;

public interface OnClickViewListener {

	void onClick(Object object);
}
