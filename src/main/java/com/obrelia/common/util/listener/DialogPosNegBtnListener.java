/*
 * Callback told whether a dialog's positive or negative button was pressed.
 */
package com.obrelia.common.util.listener;

public interface DialogPosNegBtnListener {

	void onButtonClick(boolean positiveBtnClicked);
}
