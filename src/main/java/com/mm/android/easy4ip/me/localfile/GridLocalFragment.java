/*
 * Builds the file list once in onCreate, hands it to a LocalFileAdapter and answers the base
 * fragment's open, selection, delete and share hooks. fileManager, filePaths, adapter, actionBar,
 * confirmDialog, selectedPaths and pendingCleanup are inherited fields. A delete sets
 * pendingCleanup and keeps the dialog up until FileManager reports which paths went.
 */
package com.mm.android.easy4ip.me.localfile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mm.android.easy4ip.me.localfile.adapter.LocalFileAdapter;
import com.mm.android.logic.buss.file.FileManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The grid of the user's local files (snapshots and recordings, newest first): opens a file in
 * {@link LocalFilePlayActivity}, deletes the selected files (the dialog's button stops) and shares them.
 */
public class GridLocalFragment extends LocalFileGridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the manager, list and adapter already exist when the base
        // fragment's onCreate runs.
        fileManager = new FileManager();
        filePaths = listFiles();
        bindAdapter(new LocalFileAdapter(getActivity(), filePaths));
        super.onCreate(savedInstanceState);
    }

    /** The files of the local-file folder, newest first. */
    private static ArrayList<String> listFiles() {
        // listFiles returns null for a missing or unreadable folder; that case yields an empty
        // list.
        File[] files = new File(StorageUtils.getLocalFileDir()).listFiles();
        ArrayList<String> paths = new ArrayList<String>();
        if (files == null) return paths;
        // Descending by modification time: b is compared before a, so a file written at time 200
        // sorts ahead of one at 100.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : files) {
            // Subfolders are skipped; only regular files become paths.
            if (f.isFile()) paths.add(f.getPath());
        }
        return paths;
    }

    @Override
    protected void onItemOpen(int position) {
        // filePaths is the same list object the adapter holds, so a position from the grid indexes
        // it directly, even after removals.
        String path = filePaths.get(position);
        Intent intent = new Intent(getActivity(), LocalFilePlayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("name", new File(path).getName());
        startActivity(intent);
    }

    @Override
    protected void onSelectionStateChanged(boolean isEmpty) {
        actionBar.setBtnState(!isEmpty);
    }

    @Override
    public void onDeleteAction() {
        super.onDeleteAction();
        selectedPaths = adapter.getSelectedPaths();
        pendingCleanup = true;
        confirmDialog.show();
        // The callback removes only the paths reported deleted, then closes the dialog, clears the
        // flag and leaves selection mode.
        fileManager.delete(selectedPaths, new FileManager.DeleteListener() {
            @Override
            public void onDeleted(List<String> deleted) {
                adapter.remove(deleted);
                confirmDialog.dismiss();
                pendingCleanup = false;
                setSelectionMode(false);
            }
        });
    }

    @Override
    public void onShareAction() {
        super.onShareAction();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : adapter.getSelectedPaths()) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, getString(R.string.localfile_share)));
    }
}
