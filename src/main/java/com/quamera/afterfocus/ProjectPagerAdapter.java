/*
 * Supplies one ImageView per project name to the project ViewPager, filled with the thumbnail the
 * activity loads for that name.
 */
package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

class ProjectPagerAdapter extends PagerAdapter {
    final ProjectListActivity  activity;

    ProjectPagerAdapter(final ProjectListActivity _activity) {
        super();
        activity = _activity;
    }


    @Override
    public int getCount() {
        // A null list counts as no pages.
        return (activity.projectNames == null) ? 0 : activity.projectNames.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object obj) {
        // Each page's key object is its own ImageView, so identity is the match.
        return view == obj;
    }

    @Override
    public int getItemPosition(final Object obj) {
        // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how
        // a deleted project's page disappears.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Bitmap bitmap = activity.loadThumbnail( activity.projectNames.get(position) );

        final ImageView iv = new ImageView(activity);
        // 20 density-independent pixels, for example 40 px at density 2.0.
        final int padding = (int)(20 * ProjectListActivity.density);

        iv.setPadding(padding, padding, padding, padding);
        iv.setImageBitmap(bitmap);

        ((ViewPager)container).addView(iv);

        return iv;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object obj) {
        ((ViewPager)container).removeView((View)obj);
    }
}
