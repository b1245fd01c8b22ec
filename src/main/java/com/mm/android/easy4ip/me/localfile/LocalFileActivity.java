package com.mm.android.easy4ip.me.localfile;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.common.annotation.OnClick;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.playmodule.downloadmanager.ui.DownloadManagerActivity;
import com.mm.android.qcw1000.R;

/** The local files screen: its title bar (back, select all, downloads, edit) over the grid of {@link GridLocalFragment}. */
public class LocalFileActivity extends BaseActivity implements LocalFileGridFragment.SelectionListener {
    private GridLocalFragment grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.localfile_activity);
        super.onCreate(savedInstanceState);
        grid = new GridLocalFragment();
        grid.setSelectionListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_localfile_fragmentcontent, grid).commit();
    }

    /** A long press asks to enter selection mode. */
    @Override
    public void onSelectionChanged(boolean isEnter) {
        if (isEnter) grid.setSelectionMode(true);
    }

    /** The cloud records downloaded or on their way. */
    @OnClick(id = R.id.settings_localfile_downloads)
    private void onDownloadsClick() {
        startActivity(new Intent(this, DownloadManagerActivity.class));
    }

    @OnClick(id = R.id.settings_localfile_back)
    private void onBackClick() {
        finish();
    }
}
