/*
 * Callback given the label of the option picked from a list dialog.
 */
package com.obrelia.common.util.listener;

public interface DialogOptionsBtnListener {

	void onButtonClicked(String selectedOption);
}
