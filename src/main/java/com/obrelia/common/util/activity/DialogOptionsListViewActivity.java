/*
 * Reads a list of option labels from the "msg" extra and shows them as an AlertDialog list. On a
 * tap it sends back a fresh DialogDetailsBean whose buttonClicked holds the chosen label, then
 * finishes. The reply goes through LocalBroadcastManager, so only receivers in this process see
 * it.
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

import java.util.ArrayList;

/**
 * Shows the option list that DialogPlugin passes in the "msg" extra and broadcasts the chosen
 * option back on com.obrelia.DIALOG_OPTIONS_INTENT.
 */
public class DialogOptionsListViewActivity extends Activity {

	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ArrayList<String> options = getIntent().getStringArrayListExtra("msg");
		if (options == null) {
			log("no options, closing");
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setItems(options.toArray(new String[options.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				// The new bean has all four fields null and carries only the chosen label; for
				// example, tapping index 1 of Share, Rate, Exit sends "Rate".
				DialogDetailsBean details = new DialogDetailsBean(null, null, null, null);
				details.setButtonClicked(options.get(which));
				Intent reply = new Intent("com.obrelia.DIALOG_OPTIONS_INTENT");
				reply.setPackage(getPackageName());
				reply.putExtra("msg", details);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
				finish();
			}
		});
		dialog = builder.show();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the list dialog so its window doesn't outlive the activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private static final void log(String msg) {
		AppLogger.log("DialogOptionsListViewActivity", "DOLVA - " + msg);
	}
}
