/*
 * Manages one toolbar flyout panel and the seek bar that can replace a row of controls. toggle
 * inflates the layout on first use, measures its natural height and slides it up into the
 * manager's container, closing any other active panel first. A second toggle slides it down, and
 * the view is removed when that animation ends. showSeekBar reuses a single seek bar view held by
 * the manager, hides the parent's other children, and wires SeekBarListener and CloseClickListener
 * to the caller's SeekBarCallback. view stays null until the first toggle, so setButtonSelected,
 * and showSeekBar when not full color, need toggle to have run.
 */
package com.quamera.afterfocus.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quamera.afterfocus_pro.R;
import com.quamera.util.DeviceInfo;

import com.quamera.util.ViewTreeHelper;

public class ToolbarPanel {


    ToolbarPanel(ToolbarManager manager, int layoutId, EmptyTag _blank) {
        this.manager = manager;
        exclusiveIds = new int[0];
        toggleIds = new int[0];
        buttonListener = new ToolButtonListener(this);
        this.layoutId = layoutId;
        shown = false;
    }

    /**
     * The inflater is created once per manager from the container's context and is then shared by
     * all its panels.
     */
    private LayoutInflater getInflater() {
        if (manager.inflater == null)
            manager.inflater = (LayoutInflater) manager.container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return manager.inflater;
    }

    public View getView() { return view; }

    public void showWithTitle(int titleStrRes, ViewGroup parent, boolean fullColor, SeekBarCallback listener) {
        // A title resource of 0 means no title and gives an empty string; other ids are read
        // through DeviceInfo.appContext.
        String str = (titleStrRes == 0) ? "" : DeviceInfo.appContext.getString(titleStrRes);
        showSeekBar(str, parent, fullColor, listener);
    }

    public void setButtonSelected(int buttonViewId, boolean selected) {
        view.findViewById(buttonViewId).setSelected(selected);
    }

    /**
     * Shows the button of a filter as on while its effect is in use.
     */
    public void setFilterEnabled(int buttonViewId, boolean enabled) {
        setButtonSelected(buttonViewId, enabled);
    }

    /**
     * Attach this onClickListener to the views inside the toolbar section.
     */
    public void setClickListener(View.OnClickListener l) { clickListener = l; }

    /**
     * Does nothing if no seek bar was ever inflated. Otherwise it removes the shared view and
     * makes every remaining child of parent visible.
     */
    public void hideSeekBar(ViewGroup parent) {
        if (manager.seekBarView != null) {
            parent.removeView(manager.seekBarView);
            for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
                View child = parent.getChildAt(childIndex);
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showSeekBar(String title, ViewGroup parent, boolean fullColor, SeekBarCallback listener) {
        // One seek bar view serves every panel of the manager. An existing one is first detached
        // from parent, because addView below throws for a view that still has a parent.
        if (manager.seekBarView == null)
            manager.seekBarView = getInflater().inflate(R.layout.toolbar_seekbar, parent, false);
        else
            parent.removeView(manager.seekBarView);

        ((TextView) manager.seekBarView.findViewById(R.id.title)).setText(title);

        // Dim the tool bar if not full color
        if (!fullColor)
            view.animate().alpha(0).setDuration(80).start();

        SeekBar seekBar = (SeekBar) manager.seekBarView.findViewById(R.id.seekbar);
        // fullColor is passed as dimWhileDragging, so a panel that stays visible fades only while
        // the thumb is dragged.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, listener, fullColor));

        // The callback configures the seek bar after the listener is attached, so any progress it
        // sets also reaches onSeekProgress.
        listener.setupSeekBar(manager.seekBarView, seekBar);

        // INVISIBLE, rather than GONE, keeps the hidden controls' layout space.
        for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
            View child = parent.getChildAt(childIndex);
            child.setVisibility(View.INVISIBLE);
        }

        // Starting at alpha 0 lets the seek bar fade in over 100 ms once it is added.
        manager.seekBarView.setAlpha(0);
        parent.addView(manager.seekBarView);
        manager.seekBarView.animate().alpha(1).setDuration(100).start();

        // A new close listener is set on every show so that it carries this call's parent,
        // fullColor and callback.
        CloseClickListener closeListener = new CloseClickListener(this, parent, fullColor, listener);
        manager.seekBarView.findViewById(R.id.close).setOnClickListener(closeListener);
    }

    /**
     * The array is stored as passed. ToolButtonListener treats these ids as a group in which
     * exactly one button is selected.
     */
    public void setExclusiveIds(int... buttonIds) {
        exclusiveIds = buttonIds;
    }

    public boolean isShown() { return shown; }

    /**
     * Returns true only when this call opens the panel. An open request while the view is still
     * attached, because its closing slide has not finished, returns false and leaves shown
     * unchanged.
     */
    public boolean toggle() {
        // If another section panel is active, close it first
        if (manager.activePanel != null  &&  manager.activePanel != this) {
            // The other panel is removed at once, without its slide animation.
            manager.activePanel.shown = false;
            manager.container.removeView(manager.activePanel.view);
        }

        if (view == null) {
            view = getInflater().inflate(layoutId, manager.container, false);
            // An unconstrained measure gives the natural height. It is used as the off-screen slide
            // distance.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = view.getMeasuredHeight();

            // Route clicks on the panel's views through the button listener
            ViewTreeHelper.setOnClickListeners((ViewGroup) view, buttonListener);
        }

        boolean isOpening = !shown;
        if (isOpening) {
            if (view.getParent() == manager.container)
                return false;

            manager.container.addView(view);
            // The panel starts one full height below its place and slides to 0; a 120-pixel panel
            // moves from 120 to 0. Clearing the listener keeps a removal listener left by an
            // earlier close from removing the view when this animation ends.
            view.setTranslationY(height);
            view.animate().setListener(null).translationY(0).alpha(1).start();
            manager.activePanel = this;
            shown = true;
        } else {
            ViewRemovalListener listener = new ViewRemovalListener(this);
            // The view stays in the container until ViewRemovalListener removes it at the end of
            // the slide, which is why a quick reopen is refused above.
            view.animate().setListener(listener).translationY(height).start();
            manager.activePanel = null;
            shown = false;
        }
        return isOpening;
    }

    final ToolbarManager manager;
    View view;
    private int layoutId;
    /**
     * The natural height measured on first inflation, used as the slide distance.
     */
    private int height;
    private boolean shown;
    /**
     * Ids that ToolButtonListener handles as a one-of group or as free toggles; both start empty.
     */
    int[] exclusiveIds;
    int[] toggleIds;
    View.OnClickListener buttonListener;
    /**
     * Set to false by CloseClickListener when the seek bar closes.
     */
    boolean seekBarActive;
    /**
     * Called by ToolButtonListener after it updates the selection, so it sees the new selected
     * state.
     */
    View.OnClickListener clickListener;
}
