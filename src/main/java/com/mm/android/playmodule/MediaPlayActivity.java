/*
 * Picks one player fragment from the launch intent's boolean extras and passes the whole extras
 * bundle to it as its arguments. It then places that fragment in root_layout, or closes the screen
 * when no flag is set. The flags are checked in a fixed order and the first true one wins. A back
 * press goes to the fragment first and reaches the default handling only when the fragment neither
 * takes it nor changes the back stack.
 */
package com.mm.android.playmodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.playmodule.fragment.MediaAlarmMessagePlaybackFragment;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;
import com.mm.android.playmodule.fragment.MediaRecordPlaybackFragment;
import com.mm.android.playmodule.fragment.PlaybackFileFragment;
import com.mm.android.playmodule.liveplaybackmix.CollectionPointSettingFragment;

/**
 * The play module's player screen. Its extras choose what it plays and are the player fragment's
 * arguments: IS_VIDEO_ONLINE a channel's live view mixed with its records (CHANNEL_UUID),
 * IS_COLLECTION_POINT_SETTING its PTZ favourite points, IS_LOCAL_FILE_PLAY_BACK a local file (file_path), IS_RECORD_PLAY_BACK a listed record (MediaPlayBackRecordItem), IS_MESSAGE_PLAY_BACK an alarm message's record (MESSAGE_INFO). The back key goes to the fragment first.
 */
@Route(path = "/playModule/activity/MediaPlayActivity")
public class MediaPlayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_module_activity_media_play);
        // On recreation the fragment manager restores the fragment already in root_layout.
        // Returning here keeps that fragment instead of placing a second player over it.
        if (savedInstanceState != null) {
            return;
        }
        // A launch with no extras gets an empty bundle, so each getBoolean reads false instead of
        // failing on null.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Fragment fragment = createFragment(extras);
        // No known flag was set, so there is nothing to play and the screen closes at once.
        if (fragment == null) {
            finish();
            return;
        }
        // The fragment reads its arguments in its own lifecycle, so they are set before the
        // commit. The tag is the fragment's simple class name, which lets it be found again by
        // that name.
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, fragment, fragment.getClass().getSimpleName()).commit();
    }

    /**
     * The order decides conflicts: with both IS_VIDEO_ONLINE and IS_RECORD_PLAY_BACK true, the
     * live preview is returned. The collection point fragment is built from the extras through
     * newInstance, and onCreate then sets those same extras as its arguments, replacing any set
     * there.
     */
    private static Fragment createFragment(Bundle extras) {
        if (extras.getBoolean("IS_VIDEO_ONLINE")) {
            return new MediaLivePreviewFragment();
        }
        if (extras.getBoolean("IS_COLLECTION_POINT_SETTING")) {
            return CollectionPointSettingFragment.newInstance(extras);
        }
        if (extras.getBoolean("IS_RECORD_PLAY_BACK")) {
            return new MediaRecordPlaybackFragment();
        }
        if (extras.getBoolean("IS_LOCAL_FILE_PLAY_BACK")) {
            return new PlaybackFileFragment();
        }
        if (extras.getBoolean("IS_MESSAGE_PLAY_BACK")) {
            return new MediaAlarmMessagePlaybackFragment();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is read before the fragment handles the press, so any later change shows that
        // the fragment pushed or popped the back stack itself.
        int entries = fm.getBackStackEntryCount();
        Fragment f = fm.findFragmentById(R.id.root_layout);
        // The fragment has consumed the press, so nothing else happens.
        if (f instanceof BaseFragment && ((BaseFragment) f).onBackPressed()) {
            return;
        }
        // A pop that the fragment started without consuming the press is still pending. Flushing
        // it here lets the count below see it, so one press never pops twice.
        fm.executePendingTransactions();
        if (fm.getBackStackEntryCount() == entries) {
            super.onBackPressed();
        }
    }
}
