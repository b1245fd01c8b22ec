package com.mm.android.playmodule.menu;

import com.mm.android.playmodule.presenter.PresenterBase;

/** The part of a player screen that runs its player: kept as long as the screen. */
public interface PlayerMenu extends PresenterBase {
}
