package com.quamera.afterfocus;

import androidx.viewpager.widget.t;

class ProjectPageChangeListener extends t {
    final ProjectListActivity  activity;

    ProjectPageChangeListener(final ProjectListActivity _activity) {
        super();
        activity = _activity;
    }


    /**
     * Shows the page number counting from one: position 0 displays "1".
     */
    @Override
    public void a(final int position) {
        activity.pageNumberView.setText( String.format("%d", position + 1) );
    }
}
