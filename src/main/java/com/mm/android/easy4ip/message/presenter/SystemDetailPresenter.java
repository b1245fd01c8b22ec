/*
 * Closes the notice detail screen through SystemDetailView on any click this presenter receives,
 * whichever view it came from.
 */
package com.mm.android.easy4ip.message.presenter;

import android.view.View;

import com.mm.android.easy4ip.message.view.SystemDetailView;

/** The notice detail screen's title back button. */
public class SystemDetailPresenter implements View.OnClickListener {
    private final SystemDetailView view;

    public SystemDetailPresenter(SystemDetailView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.closePage();
    }
}
