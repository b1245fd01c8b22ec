/*
 * Shows an alarm's pictures in a ViewPager with previous and next buttons, a progress bar and an
 * error view. newInstance stores the message and cloud password as arguments. onCreate builds an
 * AlarmPicturePresenter from them, and onViewCreated wires it as the click and page-change
 * listener and starts loadPictures. The presenter reports back through PlaybackImageView;
 * showPictures, showMessage, showNoImage and showLoadFailed post their view changes to the UI
 * thread. Detaching marks the fragment destroyed, deletes the storage cache path and cancels
 * loading.
 */
package com.mm.android.easy4ip.message;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.message.presenter.AlarmPicturePresenter;
import com.mm.android.easy4ip.message.adapter.AlarmImagePagerAdapter;
import com.mm.android.easy4ip.message.view.PlaybackImageView;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.utility.FileUtils;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;

import java.util.List;

public class ImagePlaybackFragment extends BaseFragment implements PlaybackImageView{
    @BindView(R.id.message_image_playback)
    private RelativeLayout playbackLayout;
    @BindView(R.id.message_image_viewpager)
    private ViewPager imageViewPager;
    @BindView(R.id.message_image_left_btn)
    private ImageView leftButton;
    @BindView(R.id.message_image_right_btn)
    private ImageView rightButton;
    @BindView(R.id.message_image_progressbar)
    private ProgressBar progressBar;
    @BindView(R.id.message_image_error)
    private ImageView errorView;
    
    /**
     * Stays null when no arguments were set, in which case setupViews wires nothing and no load
     * starts.
     */
    private AlarmPicturePresenter presenter;
    /**
     * Created on the first showPictures call; onPictureSelected and showMessage read it
     * afterwards.
     */
    private AlarmImagePagerAdapter imageAdapter;
    
    /**
     * Set to true only in onDetach and reported through isViewDestroyed, so the presenter can tell
     * whether views still exist.
     */
    private boolean paused;
    
    public static ImagePlaybackFragment newInstance(GeneralAlarmMessage message, String cloudPwd) {

        ImagePlaybackFragment playbackImageFragment = new ImagePlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable("messageAlarm", message);
        // Stored with putSerializable but read back with getString; a String is Serializable, so
        // both calls use the same entry.
        args.putSerializable("cloudPwd", cloudPwd);
        playbackImageFragment.setArguments(args);
        return playbackImageFragment;
    }
    
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            GeneralAlarmMessage alarm = (GeneralAlarmMessage) bundle.getSerializable("messageAlarm");
            String cloudPwd = bundle.getString("cloudPwd");
            presenter = new AlarmPicturePresenter(getActivity(), this, alarm, cloudPwd);
        }
    }
    
    private void setupViews() {
        if(presenter != null ) {
            leftButton.setOnClickListener(presenter);
            rightButton.setOnClickListener(presenter);
            errorView.setOnClickListener(presenter);
            imageViewPager.setOffscreenPageLimit(0);
            imageViewPager.setCurrentItem(0);
            imageViewPager.addOnPageChangeListener(presenter);
            presenter.loadPictures();
        }
    }
    
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_image_fragment, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        paused = true;
        // Deletes whatever lives at StorageUtils.getCachePath(), then stops the presenter's
        // loading.
        FileUtils.delete(StorageUtils.getCachePath());
        presenter.cancelLoad();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }
    @Override
    public void showNextPicture() {
        imageViewPager.setCurrentItem(imageViewPager.getCurrentItem()+1, true);
    }

    @Override
    public void onPictureSelected(int position) {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        // The first position hides the left button and the last hides the right. With 3 pictures,
        // position 0 shows only right, 1 shows both and 2 shows only left; with 1 picture both are
        // hidden.
        if(position == 0) {
            leftButton.setVisibility(View.GONE);
        }
        if(position + 1 == imageAdapter.getCount()) {
            rightButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showPictures(final String primary, final List<String> urls, final String accessoryGatewayId) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    playbackLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // A single picture hides the right button; the left button is not changed
                    // here.
                    if(urls.size() == 1) {
                        rightButton.setVisibility(View.GONE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                    // The adapter is built once with the gateway id and primary value, and later
                    // calls only replace its url list.
                    if(imageAdapter == null) {
                        imageAdapter = new AlarmImagePagerAdapter(getActivity(), accessoryGatewayId, primary);
                        imageViewPager.setAdapter(imageAdapter);
                    }
                    imageAdapter.setUrls(urls);
                }});
        }
    }
    
    @Override
    public void showPreviousPicture() {
        imageViewPager.setCurrentItem(imageViewPager.getCurrentItem()-1, true);
    }
    @Override
    public void showToast(String message) {
        super.showToast(message);
    }
    
    @Override
    public void showErrorToast(String tip, final int isToken) {
        showToast(tip, isToken);
    }
    
    @Override
    public void showMessage(final String url) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    // Hands the current page index and the new url to the adapter to refresh the
                    // pages around it.
                    imageAdapter.refreshAdjacentPage(imageViewPager.getCurrentItem(), url);
                }});
        }
    }
    
    @Override
    public void showNoImage() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setImageResource(R.drawable.playback_play_failed);
                    // Disabled, so the "no image" state cannot be clicked, unlike the load-failed
                    // state below.
                    errorView.setEnabled(false);
                    playbackLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }});
        }
    }
    
    @Override
    public void showLoadFailed() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setImageResource(R.drawable.playback_body_preview_refresh_n);
                    // Enabled, so a tap reaches the presenter, which setupViews registered as this
                    // view's click listener.
                    errorView.setEnabled(true);
                    playbackLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }});
        }
    }
    
    @Override
    public boolean isViewDestroyed() {
        return paused;
    }
    
    @Override
    public void showLoading() {
        // Unlike the other show methods, this runs directly without posting, so it must be called
        // on the UI thread.
        errorView.setVisibility(View.GONE);
        playbackLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void closePage() {
        // Finishes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }
}
