/*
 * Serializable holder for eleven service address strings, one field per service, each with a
 * getter and setter of the same name. No parsing, checks or defaults are applied, so an address
 * never set stays null.
 */
package com.mm.android.logic.params;

import java.io.Serializable;

/** The cloud service addresses ("ip:port") handed out at sign-in. */
public class ServiceAddressInfo implements Serializable {
    /**
     * Each address is one string; nothing here splits it into host and port, so that is left to
     * the caller.
     */
    private String AS_Addr;
    private String CFS_Addr;
    private String CS_Addr;
    private String DUS_Addr;
    private String FAQ_Addr;
    private String MSSLB_Addr;
    private String MTSLB_Addr;
    /**
     * ShareWeb_Addr is the only field with a mixed-case prefix, and its accessors keep that exact
     * spelling.
     */
    private String ShareWeb_Addr;
    private String UAD_Addr;
    private String USV_Addr;
    private String VQS_Addr;

    /**
     * Getters return the stored reference and setters overwrite it without checking for null or
     * format, so an empty or malformed address is kept as given.
     */
    public String getAS_Addr() { return AS_Addr; }
    public void setAS_Addr(String AS_Addr) { this.AS_Addr = AS_Addr; }
    public String getCFS_Addr() { return CFS_Addr; }
    public void setCFS_Addr(String CFS_Addr) { this.CFS_Addr = CFS_Addr; }
    public String getCS_Addr() { return CS_Addr; }
    public void setCS_Addr(String CS_Addr) { this.CS_Addr = CS_Addr; }
    public String getDUS_Addr() { return DUS_Addr; }
    public void setDUS_Addr(String DUS_Addr) { this.DUS_Addr = DUS_Addr; }
    public String getFAQ_Addr() { return FAQ_Addr; }
    public void setFAQ_Addr(String FAQ_Addr) { this.FAQ_Addr = FAQ_Addr; }
    public String getMSSLB_Addr() { return MSSLB_Addr; }
    public void setMSSLB_Addr(String MSSLB_Addr) { this.MSSLB_Addr = MSSLB_Addr; }
    public String getMTSLB_Addr() { return MTSLB_Addr; }
    public void setMTSLB_Addr(String MTSLB_Addr) { this.MTSLB_Addr = MTSLB_Addr; }
    public String getShareWeb_Addr() { return ShareWeb_Addr; }
    public void setShareWeb_Addr(String ShareWeb_Addr) { this.ShareWeb_Addr = ShareWeb_Addr; }
    public String getUAD_Addr() { return UAD_Addr; }
    public void setUAD_Addr(String UAD_Addr) { this.UAD_Addr = UAD_Addr; }
    public String getUSV_Addr() { return USV_Addr; }
    public void setUSV_Addr(String USV_Addr) { this.USV_Addr = USV_Addr; }
    public String getVQS_Addr() { return VQS_Addr; }
    public void setVQS_Addr(String VQS_Addr) { this.VQS_Addr = VQS_Addr; }
}
