package com.mm.android.common.title;

import android.view.View;

/**
 * Receives clicks on a {@link CommonTitle} button in {@code onClick(View)}; the view's id is
 * title_left or title_right. Any View.OnClickListener (the presenters) can also be given.
 */
public interface TitleClickListener extends View.OnClickListener {
}
