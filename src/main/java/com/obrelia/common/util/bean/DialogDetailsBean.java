package com.obrelia.common.util.bean;

import java.io.Serializable;

/**
 * What a dialog shows, and on the way back, the label of the button pressed or the option chosen.
 */
public class DialogDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String positiveBtn;
	private final String negativeBtn;
	private final String msg;
	private final String title;
	private String buttonClicked;

	public DialogDetailsBean(String positiveBtn, String negativeBtn, String msg, String title) {
		this.positiveBtn = positiveBtn;
		this.negativeBtn = negativeBtn;
		this.msg = msg;
		this.title = title;
	}

	public String getPositiveBtn() {
		return positiveBtn;
	}

	public String getNegativeBtn() {
		return negativeBtn;
	}

	public String getMsg() {
		return msg;
	}

	public String getTitle() {
		return title;
	}

	public String getButtonClicked() {
		return buttonClicked;
	}

	public void setButtonClicked(String buttonClicked) {
		this.buttonClicked = buttonClicked;
	}
}
