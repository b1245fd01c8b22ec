package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** A device's firmware versions and the upgrade on offer. */
public class UpgradeInfo implements Serializable {
    private String currentVersion;
    private String upgradeVersion;
    private String upgradeDescription;
    private String upgradeUrl;

    public String getCurrentVersion() { return currentVersion; }
    public void setCurrentVersion(String currentVersion) { this.currentVersion = currentVersion; }
    public String getUpgradeVersion() { return upgradeVersion; }
    public void setUpgradeVersion(String upgradeVersion) { this.upgradeVersion = upgradeVersion; }
    public String getUpgradeDescription() { return upgradeDescription; }
    public void setUpgradeDescription(String upgradeDescription) { this.upgradeDescription = upgradeDescription; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public void setUpgradeUrl(String upgradeUrl) { this.upgradeUrl = upgradeUrl; }
}
