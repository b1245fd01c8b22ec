package com.mm.android.easy4ip.share.base;

import android.view.View;

/** Base of the screens' presenters: each is the click listener of its screen's views and title. */
public class BasePresenter implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
