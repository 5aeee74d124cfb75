/*
 * Takes the DialogDetailsBean that DialogPlugin put in the start intent and builds an AlertDialog
 * from it. On a button press it writes that button's label into the same bean, sends the bean back
 * through LocalBroadcastManager, then finishes. Because the reply goes through the local manager,
 * only receivers inside this process get it; a system-wide broadcast with the same action never
 * reaches them.
 */
package com.obrelia.common.util.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obrelia.common.util.bean.DialogDetailsBean;
import com.obrelia.notifyavatar.free.access.AppLogger;

/**
 * Shows the dialog that DialogPlugin asks for in the "msg" extra and broadcasts the pressed
 * button's label back on com.obrelia.DIALOG_INFO_INTENT.
 */
public class DialogInfoViewActivity extends Activity {

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DialogDetailsBean details = (DialogDetailsBean) getIntent().getSerializableExtra("msg");
		if (details == null) {
			log("no dialog details, closing");
			finish();
			return;
		}

		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// Any button other than the positive one counts as negative. The label, not the
				// button index, is what goes back in the bean.
				details.setButtonClicked(which == DialogInterface.BUTTON_POSITIVE ? details.getPositiveBtn() : details.getNegativeBtn());
				Intent reply = new Intent("com.obrelia.DIALOG_INFO_INTENT");
				reply.setPackage(getPackageName());
				reply.putExtra("msg", details);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
				finish();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(details.getTitle());
		builder.setMessage(details.getMsg());
		// Back presses and outside taps don't dismiss the dialog, so the screen ends through one
		// of its buttons.
		builder.setCancelable(false);
		if (details.getPositiveBtn() != null) {
			builder.setPositiveButton(details.getPositiveBtn(), clickListener);
		}
		if (details.getNegativeBtn() != null) {
			builder.setNegativeButton(details.getNegativeBtn(), clickListener);
		}
		dialog = builder.show();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog together with the activity, so its window is not left attached to a
		// destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private static final void log(String msg) {
		AppLogger.log("DialogInfoViewActivity", "DIVA - " + msg);
	}
}
