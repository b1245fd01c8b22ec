package com.mm.easy4ip.dhcommonlib.base;

import android.view.View;

/** Base of presenters that are their screen's click listener; subclasses handle the views in onClick. */
public class BaseClickPresenter implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
