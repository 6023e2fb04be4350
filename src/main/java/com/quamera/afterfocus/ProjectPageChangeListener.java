/*
 * Updates the page-number label when a project page is selected, showing the zero-based pager
 * position plus one, so position 0 reads "1".
 */
package com.quamera.afterfocus;

import androidx.viewpager.widget.ViewPager;

class ProjectPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final ProjectListActivity  activity;

    ProjectPageChangeListener(final ProjectListActivity _activity) {
        super();
        activity = _activity;
    }


    @Override
    public void onPageSelected(final int position) {
        activity.pageNumberView.setText( String.format("%d", position + 1) );
    }
}
