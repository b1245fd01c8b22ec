/*
 * Switches between two stacked, centred children, a spinner and a tappable failure text, and hides
 * or shows the whole view around them. A tap on the failure text does nothing until a handler is
 * set; once one is set, the tap goes back to the spinner and then calls onRetry.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

/** A loading area: a spinner while loading, or a "load failed, tap to retry" text that calls the handler. */
public class CommonLoadingView extends FrameLayout {

    /** Hears a tap on the failed view. */
    public interface OnRetryListener {
        void onRetry();
    }

    public interface LoadingCallback extends OnRetryListener {
    }

    private final ProgressBar progress;
    private final TextView failed;
    private OnRetryListener handler;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failed = new TextView(context);
        failed.setId(R.id.common_loading_failed);
        failed.setText(R.string.common_load_failed_retry);
        failed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    // The spinner is shown before onRetry, so a handler that fails at once and
                    // calls loadFailed leaves the failed view on screen rather than the spinner.
                    showLoading();
                    handler.onRetry();
                }
            }
        });
        addView(failed, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failed.setVisibility(GONE);
    }

    public void setLoadingHandler(OnRetryListener handler) {
        this.handler = handler;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        failed.setVisibility(GONE);
    }

    /**
     * Hides the whole view; showLoading or showFailedView make it visible again.
     */
    public void hideLoading() {
        setVisibility(GONE);
    }

    public void showFailedView() {
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        failed.setVisibility(VISIBLE);
    }

    /** Shows the failed view with the reason, tap to retry. */
    public void loadFailed(String reason) {
        // The reason replaces the retry text and stays until it is set again.
        failed.setText(reason);
        showFailedView();
    }
}
