package com.mm.android.logic.db;

/** An accessory's alarm message: the alarm device id is the accessory's SN, under its gateway; hasLinkage 1 when cameras recorded with it. */
public class ApAlarmMessage extends BaseAlarmMessage {
    private String accessoryGatewayId;
    private String apType;
    private int hasLinkage;

    public String getAccessoryGatewayId() { return accessoryGatewayId; }
    public void setAccessoryGatewayId(String accessoryGatewayId) { this.accessoryGatewayId = accessoryGatewayId; }
    public String getApType() { return apType; }
    public void setApType(String apType) { this.apType = apType; }
    public int getHasLinkage() { return hasLinkage; }
    public void setHasLinkage(int hasLinkage) { this.hasLinkage = hasLinkage; }
}
