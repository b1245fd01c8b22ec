/*
 * Serializable holder for one ring tone entry: its position, its display name and a selected flag,
 * set and read through plain accessors.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** A door-bell ring tone choice. */
public class RingsInfo implements Serializable {
    private int index;
    private String ringsName;
    /**
     * checked is a plain flag; nothing here keeps a single entry checked across a list.
     */
    private boolean checked;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getRingsName() { return ringsName; }
    public void setRingsName(String ringsName) { this.ringsName = ringsName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
