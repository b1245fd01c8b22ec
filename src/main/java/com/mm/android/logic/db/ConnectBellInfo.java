/*
 * Serializable holder of a connected bell's serial number and display name, both set after
 * construction.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** A bell connected to a device. */
public class ConnectBellInfo implements Serializable {
    private String bellSN;
    private String bellName;

    public void setBellSN(String bellSN) { this.bellSN = bellSN; }
    public String getBellName() { return bellName; }
    public void setBellName(String bellName) { this.bellName = bellName; }
}
