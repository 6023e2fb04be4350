/*
 * Shows a fixed list of related apps and opens the market details page for the one tapped.
 */
package com.quamera.afterfocus.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quamera.afterfocus.data.AppPrefs;
import com.quamera.afterfocus_pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuameRaAppsActivity extends ListActivity {
	List<AppItem> appList;
	
	/**
	 * The list is built at construction, before onCreate, and the locale is checked only then. The
	 * third entry appears only if the default language was Korean when the activity was created.
	 */
	public QuameRaAppsActivity() {
		AppItem[] tmpAppList = {
				new AppItem(this, R.drawable.photoshake_icon, R.string.photoshake, R.string.photoshake_desc, "com.quamera.photoshake"),
				new AppItem(this, R.drawable.stickit_icon, R.string.stickit, R.string.stickit_desc, "com.quamera.stickit"),
		};
		// The list is copied into an ArrayList because Arrays.asList is fixed-size, and the add
		// below would throw UnsupportedOperationException.
		appList = new ArrayList(Arrays.asList(tmpAppList));
		if (AppPrefs.isKorean()) {
			appList.add(new AppItem(this, R.drawable.fotofly_icon, R.string.fotofly, R.string.fotofly_desc, "com.quamera.fotoflyr"));
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle("QuameRa Apps");
		setListAdapter(new AppsAdapter(this, null));
		getListView().setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// startActivity throws ActivityNotFoundException when no installed app handles this market
		// URI.
		intent.setData(Uri.parse(new StringBuilder("market://details?id=").append(appList.get(position).packageName).toString()));
        startActivity(intent);
	}
}
