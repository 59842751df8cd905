/*
 * Keeps the layout and text view ids passed in through setViewIds and posts a new balance to that
 * text view, followed by a refresh of its layout.
 */
package com.valvalio.ayplus.vcs;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUSLog;

class FcoinViewUpdater
{
	
	private static int layoutId;
	private static int textViewId;
	private static String TAG = FcoinViewUpdater.class.getName();

	static void setViewIds(int layoutId, int textViewId) {
		FcoinViewUpdater.layoutId = layoutId;
		FcoinViewUpdater.textViewId = textViewId;
	}
	
	static void updateFcoinText(final Activity currentActivity, int fcoinsNum) 
	{
		int baseLayout = layoutId;
		int tb_id = textViewId;
		
		try {
			RelativeLayout rlt = (RelativeLayout) currentActivity.findViewById(baseLayout);
			TextView normText = (TextView)currentActivity.findViewById(tb_id);
					
			// Posting runs both updates on the UI thread, so this may be called from a worker. If
			// either id is not found, the null view or cast failure is caught and only logged.
			normText.post(new TextUpdateRunnable(normText, fcoinsNum));
			rlt.post(new LayoutUpdateRunnable(rlt));
				
		} catch (Exception e) {
			AYPLUSLog.logError(TAG, "Error: update_Fcoinvalue:"+e);
		}
	}
}
