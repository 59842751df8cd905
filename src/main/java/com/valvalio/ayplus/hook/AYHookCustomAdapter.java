/*
 * Backs a dialog's list of login choices. Each row pairs a text resource and an icon resource
 * taken from the same index. A click on a row hands this adapter and the row's position to
 * LoginItemClickListener, which reads the activity, dialog, ayPlus and socialListener fields kept
 * here. textIds alone sets the row count.
 */
package com.valvalio.ayplus.hook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.R;
import com.valvalio.ayplus.social.AYPLUSSocialResultListener;

public class AYHookCustomAdapter extends BaseAdapter {
	static final String TAG = AYHookCustomAdapter.class.getName();

	private LayoutInflater inflater = null;
	
	Activity activity;
	Dialog dialog;
	
	AYPLUS ayPlus;
	int[] textIds;
	int[] iconIds;
	
	AYPLUSSocialResultListener socialListener;
	
	public AYHookCustomAdapter(Activity activity, Dialog dialog, AYPLUS ayPlus, AYPLUSSocialResultListener socialListener, int[] textIds, int[] iconIds) {
		this.activity = activity;
		this.dialog = dialog;
		this.ayPlus = ayPlus;
		this.textIds = textIds;
		this.iconIds = iconIds;
		this.socialListener = socialListener;
		// The inflater comes from the activity passed in, so every row is inflated with that
		// activity's context.
		this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// getView reads iconIds at the same positions, so iconIds needs at least as many entries
		// as textIds.
		return this.textIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed string resource id, not the resolved text.
		return this.textIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView.
		View rowView = this.inflater.inflate(R.layout.ayhook_login_listrow, null);
		Log.v(TAG, "rowView=" + rowView);
		
		ImageView iv = (ImageView)rowView.findViewById(R.id.hook_login_icon);
		Log.v(TAG, "iv=" + iv);
		
		TextView tv = (TextView)rowView.findViewById(R.id.hook_login_text);
		Log.v(TAG, "tv=" + tv);
		
		iv.setImageResource(iconIds[position]);
		tv.setText(textIds[position]);
		Log.v(TAG, "set text/image resource id");
		
		// The listener captures this position. A tap on row 0 later asks for social type 3,
		// because LoginItemClickListener adds 3 to the position.
		rowView.setOnClickListener(new LoginItemClickListener(this, position));
		
		return rowView;
	}
}
