/*
 * Deletes a project after the user confirms. It removes the project's .afp, .tmb and .img files,
 * drops its name from the list, refreshes the pager and the total-page count, and shows the empty
 * message when no projects remain.
 */
package com.quamera.afterfocus;

import android.widget.TextView;

import com.quamera.afterfocus_pro.R;
import com.quamera.ui.DialogResultCallback;

import java.io.File;

final class ProjectDeleteCallback implements DialogResultCallback
{
    final ProjectListActivity       activity;
    final String                    fileName;
    final int                       position;

    
    ProjectDeleteCallback(final ProjectListActivity _activity, final String _fileName, final int _position)
    {
        activity = _activity;
        fileName = _fileName;
        position = _position;
    }

    @Override
    public void onResult(final int which)
    {
        // Only choice 0 confirms; any other answer leaves everything as it is.
        if(which != 0) {
            return;
        }

        try {
            final File projectFile = new File(activity.projectDir, fileName + ".afp");
            projectFile.delete();
            
            final File thumbFile = new File(activity.projectDir, fileName + ".tmb");
            thumbFile.delete();
            
            final File imageFile = new File(activity.projectDir, fileName + ".img");
            imageFile.delete();
            
            // position must be a valid index into projectNames; remove shifts the later names down
            // by one.
            activity.projectNames.remove(position);
            activity.pagerAdapter.notifyDataSetChanged();

            int remaining = activity.projectNames.size();
            // Keeps the pager on a valid page: with three projects, deleting position 2 leaves 2,
            // so the pager moves to item 1.
            if(remaining > 0 && remaining <= position) {
                activity.pager.setCurrentItem(remaining - 1, true);
            }

            ((TextView)activity.findViewById(R.id.total_page)).setText(
                    String.format("%d", activity.projectNames.size()));

            if(activity.projectNames.isEmpty()) {
                activity.showEmptyMessage();
            }
        }
        catch(final Exception ex) {
        }
    }
}
