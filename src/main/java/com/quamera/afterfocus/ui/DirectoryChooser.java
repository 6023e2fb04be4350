/*
 * Shows a dialog for browsing the file system and choosing a directory. The constructor builds a
 * dialog around a list of subdirectories and lists the initial directory. Each tap on an entry
 * calls listDirectory, which canonicalizes the path, refills the adapter and sets the title to the
 * current path. show must be called to display the dialog; it then attaches the OK, Cancel and
 * create-directory listeners, each built with this chooser.
 */
package com.quamera.afterfocus.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quamera.afterfocus_pro.R;
import com.quamera.ui.DialogResultCallback;

import java.io.File;
import java.io.IOException;

public class DirectoryChooser implements AdapterView.OnItemClickListener {

    public DirectoryChooser(Context context, String initialDir, DialogResultCallback callback) {
        this.context = context;
        this.callback = callback;

        adapter = new ArrayAdapter<DirEntry>(context, R.layout.dir_item);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // These placeholders only make the buttons exist; show replaces their click handling.
        DialogInterface.OnClickListener nullOnclickListener = null;
        builder.setPositiveButton(android.R.string.ok, nullOnclickListener);
        builder.setNegativeButton(android.R.string.cancel, nullOnclickListener);
        builder.setNeutralButton(R.string.create_dir, nullOnclickListener);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.save_dir_change, null, false);
        ListView lv = (ListView) v.findViewById(R.id.sub_dir);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);
        builder.setView(v);
        // The dialog has to exist before listDirectory runs below, because listDirectory sets its
        // title.
        dialog = builder.create();

        listDirectory(new File(initialDir));
    }

    /**
     * Returns false, leaving currentDir and the list untouched, when the path cannot be
     * canonicalized or File.list gives null (not a directory, or an I/O error). On success the
     * list holds ".." first unless dir has no parent, then only the subdirectories, in the order
     * File.list returns them.
     */
    final boolean listDirectory(File dir) {
        try {
            dir = dir.getCanonicalFile();
        }
        catch (IOException e) {
            return false;
        }
        String path = dir.getAbsolutePath();
        if (path == null  ||  path.isEmpty())
            dir = new File("/");

        String[] children = dir.list();
        if (children == null)
            return false;

        currentDir = dir;
        adapter.clear();

        if (dir.getParentFile() != null)
            adapter.add(new DirEntry(this, ".."));
        for (String child : children) {
            if (new File(dir, child).isDirectory())
                adapter.add(new DirEntry(this, child));
        }

        adapter.notifyDataSetChanged();

        dialog.setTitle(currentDir.getAbsolutePath());

        return true;
    }

    public void show() {
        dialog.show();
        // getButton returns null before the dialog is shown, so this order is required. With these
        // listeners attached, tapping a button no longer dismisses the dialog by itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(neutralListener);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        DirEntry item = adapter.getItem(position);
        // The ".." entry resolves against currentDir, and canonicalization in listDirectory turns
        // it into the parent. A target that cannot be listed keeps the current listing and shows a
        // toast.
        if (!listDirectory(new File(currentDir, item.name)))
            Toast.makeText(context, R.string.cannot_access_dir, Toast.LENGTH_SHORT).show();
    }

    final Context context;
    final DialogResultCallback callback;
    private ArrayAdapter<DirEntry> adapter;
    /**
     * The last directory listed successfully; it stays null only if the initial directory could
     * not be listed.
     */
    File currentDir;
    AlertDialog dialog;

    private final View.OnClickListener positiveListener = new OpenFolderClickListener(this);
    private final View.OnClickListener negativeListener = new CancelFolderClickListener(this);
    private final View.OnClickListener neutralListener = new CreateFolderButtonListener(this);
}
