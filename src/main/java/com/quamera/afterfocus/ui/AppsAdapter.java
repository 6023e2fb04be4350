/*
 * Fills a list with the activity's appList, one row per entry. Each row shows that entry's icon,
 * title and description resources, and a recycled row is reused when the list supplies one.
 */
package com.quamera.afterfocus.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamera.afterfocus_pro.R;

class AppsAdapter extends BaseAdapter {

    AppsAdapter(QuameRaAppsActivity activity, EmptyArgs _blank) {
        this.activity = activity;
    }

    @Override
    public int getCount() { return activity.appList.size(); }

    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View v = view;
        // The list passes a recycled row when it has one, and only a null view causes inflation.
        // All three fields are then set again, so nothing from the row's previous position
        // remains.
        if (view == null) {
            v = activity.getLayoutInflater().inflate(R.layout.quamera_apps_item, null);
        }
        ImageView image = (ImageView) v.findViewById(R.id.icon);
        image.setImageDrawable(activity.getResources().getDrawable(activity.appList.get(position).iconRes));
        TextView text = (TextView) v.findViewById(R.id.title);
        text.setText(activity.getResources().getString(activity.appList.get(position).titleRes));
        text = (TextView) v.findViewById(R.id.desc);
        text.setText(activity.getResources().getString(activity.appList.get(position).descRes));
        return v;
    }

    final QuameRaAppsActivity activity;
}
