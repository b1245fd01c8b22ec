/*
 * Displays one system or advertisement notice passed as the "message" extra. The title bar text
 * depends on the notice type, and the notice's title, content, time and optional image fill the
 * page. SystemDetailPresenter receives only the title bar's left-button clicks and acts back
 * through closePage.
 */
package com.mm.android.easy4ip.message;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.message.presenter.SystemDetailPresenter;
import com.mm.android.easy4ip.message.view.SystemDetailView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.SystemMessage;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SystemDetailActivity extends BaseActivity implements SystemDetailView{
    @BindView(R.id.me_notify_detail_title)
    private CommonTitle titleBar;
    @BindView(R.id.me_notify_detail_notify_title)
    private TextView notifyTitleView;
    @BindView(R.id.me_notify_detail_content)
    private TextView contentView;
    @BindView(R.id.me_notify_detail_time)
    private TextView timeView;
    @BindView(R.id.me_notify_detail_notify_image)
    private ImageView imageView;
    
    private void initView() {
        SystemDetailPresenter presenter = new SystemDetailPresenter(this);
        titleBar.setLeftListener(presenter);
        // This reads the extras without a null check on the bundle itself. If the message is null,
        // the views keep their layout defaults.
        SystemMessage message = (SystemMessage)getIntent().getExtras().getSerializable("message");
        if(message != null) {
            // Only NOTIFY_TYPE_ADVERTISEMENT gets the advertisement title; any other type is shown
            // as a system message.
            if(message.getNotifyType() == AppConstant.NOTIFY_TYPE_ADVERTISEMENT) {
                titleBar.setTitleText(getResources().getString(R.string.me_notify_advertisement));
            } else {
                titleBar.setTitleText(getResources().getString(R.string.me_notify_sys_message));
            }
            notifyTitleView.setText(message.getNotifyTitle());
            contentView.setText(message.getNotifyContent());
            timeView.setText(message.getNotifyTime());
            String iamgeUrl = message.getNotifyImage();
            // The image loads only for a non-empty url starting with "http", which also matches
            // "https". A placeholder picture shows during loading and on failure, and the image is
            // cached in memory.
            if(iamgeUrl != null && iamgeUrl.length() > 0 && iamgeUrl.startsWith("http")) {
                ImageLoader.getInstance().displayImage(iamgeUrl,imageView, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.message_body_picture).showImageOnFail(R.drawable.message_body_picture).cacheInMemory(true).build());
            }
        }
    }

    @Override
    public void closePage() {
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView, which uses the bound fields, runs
        // after it.
        setContentView(R.layout.message_system_detail);
        super.onCreate(savedInstanceState);
        initView();
    }
}
