/*
 * Carries upgrade progress as three strings: state, status text and percent. Percent is kept as
 * text, so any numeric use of it needs parsing first.
 */
package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** Progress of a device upgrade: state, status text and percent. */
public class ThingInfo implements Serializable {
    private String state;
    private String status;
    /**
     * Stored as a String, not a number; an unset value is null.
     */
    private String percent;

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getPercent() { return percent; }
    public void setPercent(String percent) { this.percent = percent; }
}
