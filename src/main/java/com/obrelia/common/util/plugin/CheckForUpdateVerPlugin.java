/*
 * Reads the app's own versionCode once and caches it with the package name, then runs an AsyncTask
 * that builds a request and passes the current updateInfo to the listener. The listener is called
 * on the task's background thread, not the UI thread. updateInfo is handed on only when it carries
 * a notify message; otherwise the listener gets null. showUpdatedVerScreenIfAvailable supplies a
 * listener that shows that message in an info dialog.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.listener.UpdateNotificationListener;
import com.obrelia.common.util.vo.UpdateNotificationVO;

/**
 * Plugin to check for updated version and report it to a listener.
 */
public class CheckForUpdateVerPlugin implements Constant 
{
	private UpdateNotificationVO updateInfo = null;
	/**
	 * -1 means the version has not been read yet, so the PackageManager lookup runs only until it
	 * first succeeds on this instance.
	 */
	private int versionCode = -1;
	private String packageName = null;
	
	/**
	 * Method to check new version available or not.
	 *
	 * @param context
	 * @param listener
	 */
	public void checkForUpdatedVersion(final Context context, final UpdateNotificationListener listener)
	{
		// With no listener there is no one to report to, so no lookup or task starts.
		if(listener == null)
		{
			return;
		}
		
		try
		{
			if(versionCode == -1)
			{
				packageName = context.getPackageName();
				versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			}
		} 
		catch (PackageManager.NameNotFoundException exception) 
		{
			// If the lookup fails, versionCode stays -1 and is still passed to the task as the
			// string "-1".
			exception.printStackTrace();
		}

		new AsyncTask<String, Void, String>()
		{
			@Override
			protected String doInBackground(String...params)
			{
				try
				{
					UpdateNotificationVO request = new UpdateNotificationVO();
					// The version arrives as text through execute and is parsed back; a parse
					// failure drops into the empty catch, and the listener is then never called.
					request.setVersionCode(Integer.parseInt(params[0]));
					request.setPackageName(packageName);
					if(updateInfo == null || updateInfo.getNotifyMsg() == null)
					{
						updateInfo = null;
					}
					listener.responseReceived(updateInfo);
				}
				catch(Exception exception)
				{
				}
				return null;
			}
			
		}.execute(String.valueOf(versionCode));
	}
	
	public void showUpdatedVerScreenIfAvailable(final Context context)
	{
		checkForUpdatedVersion(context, new UpdateNotificationListener() {
			public void responseReceived(UpdateNotificationVO reply) {
				// A null reply means there is no message to show.
				if(reply != null) new DialogPlugin().showInfoDialog(context, reply.getNotifyMsg());
			}
		});
	}
}
