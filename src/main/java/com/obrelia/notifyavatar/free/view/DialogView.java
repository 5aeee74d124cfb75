/*
 * Builds and tracks Android dialogs for activities: spinner loading dialogs, confirm and info
 * dialogs with optional buttons, a horizontal progress dialog and a number picker layout. Loading
 * dialogs are kept in the static progressDialog, and info or progress dialogs in the static
 * infoDialog. Every DialogView instance therefore reads and updates the same two dialogs, and the
 * update and close methods act on whichever was shown last. Each show method catches and logs its
 * exceptions instead of throwing, and the loading variants return this so calls can chain. The
 * Handlers created here bind to the calling thread's Looper, so callers need a thread that has
 * one, such as the UI thread.
 */
package com.obrelia.notifyavatar.free.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.listeners.LoadingDialogListener;
import com.obrelia.notifyavatar.free.listeners.NumberPickerListener;

public class DialogView implements Constants {

	/**
	 * Shared across instances and rebuilt by each showInfoDialog or showProgressDialog call.
	 */
	private static AlertDialog.Builder infoDialogBuilder;
	private static AlertDialog infoDialog;
	private String titleText = null;
	private AlertDialog alertDialog = null;
	private EditText nameField = null;
	private EditText numberField = null;
	private LinearLayout contentLayout = null;
	private LinearLayout buttonLayout = null;
	private String selectedText = null;
	/**
	 * Horizontal bar created by showProgressDialog; updateProgressDialog sets its value against
	 * the max given there.
	 */
	private ProgressBar progressBar;
	/**
	 * Most recent loading dialog from any showLoading overload; stopLoading, updateLoadingMessage
	 * and the Cancel button act on it.
	 */
	private static ProgressDialog progressDialog;
	public static final String FLAG_ALERT = "Alert";
	public static final String FLAG_WARNING = "Warning";
	public static final String FLAG_INFO = "Info";

	public static final String FLAG_SAVE = "Save";

	/**
	 * Closes any current loading dialog first, then shows an indeterminate, cancelable one. After
	 * 1500 ms it calls listener.onProcessing on this thread and leaves the dialog up until
	 * stopLoading runs or the user cancels it.
	 */
	public DialogView showLoading(final Activity activity, final LoadingDialogListener listener) {
		try {
			this.stopLoading();
			progressDialog = ProgressDialog.show(activity, null, "Loading...", true);
			progressDialog.setCancelable(true);

			new Handler() {
				public void handleMessage(Message msg) {
					listener.onProcessing();
				}
			}.sendEmptyMessageDelayed(0, 1500);// 1.5 sec

		} catch (Exception e) {
			log("### Exception at showLoading 1: " + e.getMessage());
		}
		return this;
	}

	/**
	 * Both fields are zeroed by the number picker's OK button.
	 */
	private int pickerValue;
	private int pickerDefault;

	/**
	 * Inflates R.layout.number_picker into a titled dialog with OK and cancel buttons. OK zeroes
	 * pickerValue and pickerDefault, and cancel cancels the dialog.
	 */
	public void showNumberPickerDialog(final Activity context, final String title_msg, final String ok_btn_msg, final String cancel_btn_msg,
			final NumberPickerListener dialogListener) {
		log("showConfirmDialog...");
		// Returns without showing anything when there is no activity to own the dialog.
		if (context == null) {
			log("# activity can not bel null!");
			return;
		}
		try {
			View view = LayoutInflater.from(context).inflate(R.layout.number_picker, null);

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title_msg);
			builder.setView(view);

			builder.setPositiveButton(ok_btn_msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					pickerValue = pickerDefault = 0;
				}
			});

			builder.setNegativeButton(cancel_btn_msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			log("# Exception while creating showConfirmDialog dialog: " + e);
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Dismisses after 60000 ms. The timer dismisses this dialog, not a later one that has taken
	 * its place in the static field.
	 */
	public DialogView showLoading(Context context, final String message) {
		try {
			progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
			progressDialog = ProgressDialog.show(context, null, message, true);
			progressDialog.setCancelable(true);
			// A transparent window background leaves only the spinner and the message visible.
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			final ProgressDialog shown = progressDialog;

			new Handler() {
				public void handleMessage(Message msg) {
					shown.dismiss();
				}
			}.sendEmptyMessageDelayed(0, 60000);// 1 min

		} catch (Exception e) {
			log("# Exception occurs on dialog view: " + e);
		}
		return this;
	}

	/**
	 * Like the message overload, but with the fixed text "Loading..." and a centered window. It
	 * does not close an earlier loading dialog, and its timer closes only this one after 60000 ms.
	 * Exceptions are swallowed without logging.
	 */
	public DialogView showLoading(final Context context) {
		try {
			progressDialog = ProgressDialog.show(context, null, "Loading...", true);
			progressDialog.setCancelable(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.show();
			final ProgressDialog shown = progressDialog;

			new Handler() {
				public void handleMessage(Message msg) {
					shown.dismiss();
				}

			}.sendEmptyMessageDelayed(0, 60000);// 1 min

		} catch (Exception e) {
		}
		return this;
	}

	/**
	 * Shows a cancelable loading dialog with a Cancel button and no timeout, so it stays until
	 * stopLoading, closeDialog's fallback or a button press.
	 */
	public DialogView showLoading(final Activity activity, final String message,
			final LoadingDialogListener listener) {
		log("show loading...");
		try {
			progressDialog = ProgressDialog.show(activity, null, message, true);
			progressDialog.setCancelable(true);
			progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Acts on the static field at click time, which is this dialog unless
						// another showLoading has replaced it; listener.cancel runs only when a
						// listener was given.
						progressDialog.cancel();
						progressDialog.dismiss();
						if (listener != null)
							listener.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			log("# Exception occurs on dialog view: " + e);
		}
		return this;
	}

	/**
	 * Changes the text of the current loading dialog; does nothing when none has been shown.
	 */
	public void updateLoadingMessage(final String message) {
		try {
			if (progressDialog != null) {
				log("updating message: " + message);
				progressDialog.setMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateDialogMessage(final String message) {
		try {
			if (infoDialog != null) {
				log("updating dialog message: " + message);
				infoDialog.setMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null message keeps the current text and a negative progress keeps the bar, so either part
	 * can be updated alone. For example, (null, 40) moves only the bar, to 40 of its max.
	 */
	public void updateProgressDialog(final String message, final int progress) {
		try {
			if (infoDialog != null && message != null) {
				log("updating dialog message: " + message);
				infoDialog.setMessage(message);
			}

			if (progressBar != null && progress > -1) {
				progressBar.setProgress(progress);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancel fires any cancel listener before dismiss removes the window. The field keeps its
	 * reference, so later calls act on the same, already-closed dialog.
	 */
	public void stopLoading() {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the info or progress dialog if one has been shown, otherwise the loading dialog.
	 * infoDialog is not cleared here, so once one has been shown this method no longer reaches
	 * stopLoading.
	 */
	public void closeDialog() {
		try {
			if (infoDialog != null) {
				infoDialog.cancel();
				infoDialog.dismiss();
			} else
				stopLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh two-button dialog that is not stored, so the update and close methods cannot
	 * reach it. OK calls onOk, and cancel calls onCancel and then closes it, each only when a
	 * listener was given.
	 */
	public void showConfirmDialog(final Activity context, final String title_msg, final String content_msg,
			final String ok_btn_msg, final String cancel_btn_msg, final InfoDialogListener dialogListener) {
		log("showConfirmDialog...");
		if (context == null) {
			log("# activity can not bel null!");
			return;
		}
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title_msg);
			builder.setMessage(content_msg);
			builder.setPositiveButton(ok_btn_msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (dialogListener != null)
						dialogListener.onOk();
				}
			});

			builder.setNegativeButton(cancel_btn_msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (dialogListener != null)
						dialogListener.onCancel();
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} catch (Exception e) {
			log("# Exception while creating showConfirmDialog dialog: " + e);
			return;
		}
	}

	/**
	 * Stores the dialog in the shared infoDialog so it can be updated or closed later. A null
	 * button label leaves that button out, and passing both labels as null gives a dialog with no
	 * buttons. Each button closes the dialog before notifying the listener.
	 */
	public void showInfoDialog(final Activity infoDialogOwner, final String title_msg, final String content_msg,
			final String ok_btn_msg, final String cancel_btn_msg, final InfoDialogListener dialogListener) {
		try {
			infoDialogBuilder = new AlertDialog.Builder(infoDialogOwner);
			infoDialogBuilder.setTitle(title_msg);
			infoDialogBuilder.setMessage(content_msg);
			if (ok_btn_msg != null)
				infoDialogBuilder.setPositiveButton(ok_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						if (dialogListener != null)
							dialogListener.onOk();
					}
				});

			if (cancel_btn_msg != null)
				infoDialogBuilder.setNegativeButton(cancel_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (dialogListener != null)
							dialogListener.onCancel();
					}
				});

			infoDialog = infoDialogBuilder.create();
			infoDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			log("# Exception while creating info dialog: " + e);
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like showInfoDialog, but also places a horizontal ProgressBar running from 0 to max under
	 * the message. updateProgressDialog later drives both the message and the bar through the
	 * shared fields.
	 */
	public DialogView showProgressDialog(final Activity infoDialogOwner, final String title_msg,
			final String content_msg, final String ok_btn_msg, final String cancel_btn_msg, final int max,
			final InfoDialogListener dialogListener) {
		try {
			infoDialogBuilder = new AlertDialog.Builder(infoDialogOwner);
			infoDialogBuilder.setTitle(title_msg);
			infoDialogBuilder.setMessage(content_msg);

			progressBar = new ProgressBar(infoDialogOwner, null, android.R.attr.progressBarStyleHorizontal);
			// Padding is in pixels: 10 on the left and right, 6 on top, 10 at the bottom.
			progressBar.setPadding(10, 6, 10, 10);
			progressBar.setMax(max);
			infoDialogBuilder.setView(progressBar);

			// setting buttons
			if (ok_btn_msg != null)
				infoDialogBuilder.setPositiveButton(ok_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						if (dialogListener != null)
							dialogListener.onOk();
					}
				});

			if (cancel_btn_msg != null)
				infoDialogBuilder.setNegativeButton(cancel_btn_msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (dialogListener != null)
							dialogListener.onCancel();
					}
				});

			// creating dialog
			infoDialog = infoDialogBuilder.create();
			infoDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			log("# Exception while creating progress dialog: " + e);
		}
		return this;
	}

	/**
	 * A null name or phone leaves that field unchanged, and so does a field that no shown dialog
	 * has set.
	 */
	public void updateShowContactPickerDialog(final String name, final String phone) {
		if (name != null && nameField != null)
			nameField.setText(name);

		if (phone != null && numberField != null)
			numberField.setText(phone);
	}

	/**
	 * Tags every line with the class name and a "DV - " prefix.
	 */
	private static final void log(final String msg) {
		AppLogger.log("DialogView", "DV - " + msg);
	}
}
