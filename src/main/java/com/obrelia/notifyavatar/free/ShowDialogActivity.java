/*
 * Shows an alert whose message and listener come from a global instance, forwarding either button
 * to the stored listener, if one is set, and then finishing. With a null message nothing is shown
 * and the activity does not finish by itself.
 */
package com.obrelia.notifyavatar.free;

import android.os.Bundle;

import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.view.DialogView;

public class ShowDialogActivity extends BaseActivity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        String dialogMsg = getGlobalInstance().getDialogMsg();
        if(dialogMsg!=null) {
	        new DialogView().showInfoDialog(ShowDialogActivity.this, "Alert", dialogMsg, "Ok", "Cancel", new InfoDialogListener() {
	
				@Override
				public void onOk() {
					// The listener is read again when the button is clicked, so it can be set or
					// changed after the dialog opens.
					if(getGlobalInstance().getDialogListener()!=null)
						getGlobalInstance().getDialogListener().onOk();
					
					finish();
				}
				
				@Override
				public void onCancel() {
					if(getGlobalInstance().getDialogListener()!=null)
						getGlobalInstance().getDialogListener().onCancel();
					
					finish();
					
				}
			});
        }

	
		
	}
	
		
}
