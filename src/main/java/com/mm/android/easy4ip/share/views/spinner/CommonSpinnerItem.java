/*
 * One selectable list row; it is Serializable so lists of rows can travel in intent extras and
 * saved state.
 */
package com.mm.android.easy4ip.share.views.spinner;

import java.io.Serializable;

public class CommonSpinnerItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title;
    public int id;
    public boolean isChecked = false;

    public CommonSpinnerItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
