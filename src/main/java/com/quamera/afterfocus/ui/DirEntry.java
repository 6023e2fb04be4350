/*
 * Wraps one directory name for the chooser's list. toString supplies the text the ArrayAdapter
 * shows, with ".." replaced by a localized up-to-parent label.
 */
package com.quamera.afterfocus.ui;

import com.quamera.afterfocus_pro.R;

public class DirEntry {

    public String name;

    public DirEntry(DirectoryChooser owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String toString() {
        if ("..".equals(name)) {
            return owner.context.getResources().getString(R.string.up_to_parent_dir);
        }
        return name;
    }

    final DirectoryChooser owner;
}
