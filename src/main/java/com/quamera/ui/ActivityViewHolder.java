/*
 * Holds an activity and a view inflated with that activity's layout inflater, so callers can look
 * up child views by id; setup does nothing here.
 */
package com.quamera.ui;

import android.app.Activity;
import android.view.View;

public class ActivityViewHolder
{
    public Activity activity;
    private View view;
    
    public ActivityViewHolder(final Activity activity) {
        this.activity = activity;
    }
    
    public View getView() {
        return this.view;
    }
    
    /**
     * Needs inflateView to have run first, since view stays null until then.
     */
    public View findView(final int id) {
        return this.view.findViewById(id);
    }
    
    public void inflateView(final int layoutId) {
        this.view = this.activity.getLayoutInflater().inflate(layoutId, null);
    }
    
    public void setup() {
    }
}
