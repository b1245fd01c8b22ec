/*
 * Serializable bean that ApInfoManager stores under parentSn and apSn; a save writes over the row
 * matching those two, so changing either field and saving adds a new row and leaves the old one.
 */
package com.mm.android.logic.db;

import java.io.Serializable;

/** An accessory (AP) paired with a stored gateway device. */
public class ApInfo implements Serializable {
    /**
     * The gateway's SN; getApInfos lists every accessory whose parentSn matches, in row order.
     */
    private String parentSn;
    private String apSn;
    private String apName;
    private String apType;
    private String apModel;
    private int apStatus;
    /**
     * Replaced as given by ApInfoManager.updateApStatus, which does nothing if no accessory with
     * that gateway and AP SN is stored.
     */
    private String apEnable;
    private int ioType;
    private boolean addApTag;

    public String getParentSn() { return parentSn; }
    public void setParentSn(String parentSn) { this.parentSn = parentSn; }
    public String getApSn() { return apSn; }
    public void setApSn(String apSn) { this.apSn = apSn; }
    public String getApName() { return apName; }
    public void setApName(String apName) { this.apName = apName; }
    public String getApType() { return apType; }
    public void setApType(String apType) { this.apType = apType; }
    public String getApModel() { return apModel; }
    public int getApStatus() { return apStatus; }
    public void setApStatus(int apStatus) { this.apStatus = apStatus; }
    public String getApEnable() { return apEnable; }
    public void setApEnable(String apEnable) { this.apEnable = apEnable; }
    public int getIoType() { return ioType; }
    public boolean isAddApTag() { return addApTag; }
    public void setAddApTag(boolean addApTag) { this.addApTag = addApTag; }
}
