/*
 * Each folder level is a fresh AlertDialog. A tap on an entry changes currentDir, dismisses the
 * dialog and calls show() again, so currentDir is the only navigation state and the title always
 * shows it. The entries are the sorted subfolder names, led by ".." unless currentDir is a root.
 * chooseDirectory must run first, because show() reads currentDir. The New folder prompt returns
 * to the listing whether it succeeds or is cancelled.
 */
package com.melreTia.directoryChooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the file system from a start folder ("..": one level up), optionally make a
 * new folder, and hands the chosen folder to a ChosenDirectoryListener on OK.
 */
public class DirectoryChooserDialog {

    public interface ChosenDirectoryListener {
        void onChosenDir(String chosenDir);
    }

    private final Context context;
    private final ChosenDirectoryListener listener;
    /**
     * On by default. When it is off, show() adds no neutral button.
     */
    private boolean newFolderEnabled = true;
    /**
     * Absolute path of the folder on display. chooseDirectory sets it, and each navigation or new
     * folder changes it.
     */
    private String currentDir;

    public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setNewFolderEnabled(boolean isNewFolderEnabled) {
        newFolderEnabled = isNewFolderEnabled;
    }

    /**
     * Opens the dialog at dir; an empty, missing or unreadable dir starts at the external storage
     * root.
     */
    public void chooseDirectory(String dir) {
        // A null or empty dir is treated like a missing one.
        File start = (dir == null || dir.isEmpty()) ? null : new File(dir);
        if (start == null || !start.isDirectory()) {
            start = android.os.Environment.getExternalStorageDirectory();
        }
        currentDir = start.getAbsolutePath();
        show();
    }

    /**
     * Subfolder names in String order, so "B" sorts before "a". Plain files are skipped. A missing
     * or unreadable dir gives an empty list, because listFiles returns null.
     */
    List<String> getDirectories(String dir) {
        List<String> dirs = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.add(file.getName());
                }
            }
        }
        Collections.sort(dirs);
        return dirs;
    }

    private void show() {
        final List<String> entries = new ArrayList<String>();
        // A root such as "/" has no parent, so ".." is left out and the walk can't go above it.
        if (new File(currentDir).getParentFile() != null) {
            entries.add("..");
        }
        entries.addAll(getDirectories(currentDir));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(currentDir);
        // The listener uses the same final entries list that the dialog shows, so which maps
        // straight to an entry.
        builder.setItems(entries.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String entry = entries.get(which);
                // For example, currentDir /sdcard with entry Music gives /sdcard/Music, and ".."
                // gives the parent of /sdcard.
                File next = "..".equals(entry) ? new File(currentDir).getParentFile() : new File(currentDir, entry);
                currentDir = next.getAbsolutePath();
                dialog.dismiss();
                show();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onChosenDir(currentDir);
                }
            }
        });
        // Cancel closes the dialog with no callback.
        builder.setNegativeButton("Cancel", null);
        if (newFolderEnabled) {
            builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askNewFolder();
                }
            });
        }
        builder.show();
    }

    private void askNewFolder() {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("New folder name")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        File folder = new File(currentDir, name);
                        // An empty name or a failed mkdir keeps currentDir. An existing folder of
                        // that name is simply entered. mkdir makes one level only, so a name like
                        // a/b works only when a already exists.
                        if (!name.isEmpty() && (folder.isDirectory() || folder.mkdir())) {
                            currentDir = folder.getAbsolutePath();
                        }
                        // Both buttons reopen the listing, because pressing New folder already
                        // closed the previous dialog.
                        show();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show();
                    }
                })
                .show();
    }
}
