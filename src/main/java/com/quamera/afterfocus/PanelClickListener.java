/*
 * Handles every click inside an ExpandablePanel and on its toggle button, then passes the click on
 * to the panel's outside listener, if one is set.
 */
package com.quamera.afterfocus;

import android.view.View;

import com.quamera.util.ArrayUtils;

import java.util.ArrayList;

class PanelClickListener implements View.OnClickListener {
    final ExpandablePanel  panel;


    PanelClickListener(final ExpandablePanel _panel) {
        panel = _panel;
    }



    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if(id == panel.toggleButton.getId()) {
            panel.toggle();
        }
        else if(ArrayUtils.contains(panel.selectedIds, id)) {
            final View selectedView = panel.contentView.findViewById(id);

            selectedView.setSelected(!selectedView.isSelected());
        }
        else {
            // Groups act like radio buttons: clicking id 5 in group {4,5,6} selects 5 and
            // deselects 4 and 6.
            for(final int[] group: (ArrayList<int[]>)panel.groups) {
                if(!ArrayUtils.contains(group, id)) {
                    continue;
                }

                for(final int relatedId: group) {
                    final View sibling = panel.contentView.findViewById(relatedId);

                    sibling.setSelected(relatedId == id);
                }
            }
        }

        if(panel.clickListener != null) {
            panel.clickListener.onClick(v);
        }
    }
}
