/*
 * Serializable holder pairing a device's current version strings (SWVersion and softBuild) with
 * those of an available upgrade and its description. Versions are plain strings, so no comparison
 * or ordering of versions is done here.
 */
package com.mm.android.logic.params;

import java.io.Serializable;

/** A device's software version and the upgrade on offer. */
public class DeviceVersion implements Serializable {
    private String SWVersion;
    private String softBuild;
    private String upgradeVersion;
    private String upgradeBuild;
    private String upgradeDescription;
    /**
     * Every field starts null until set, so callers see an absent upgrade as null strings rather
     * than as a flag.
     */
    private String upgradeUrl;

    public String getSWVersion() { return SWVersion; }
    public void setSWVersion(String SWVersion) { this.SWVersion = SWVersion; }
    public String getSoftBuild() { return softBuild; }
    public void setSoftBuild(String softBuild) { this.softBuild = softBuild; }
    public String getUpgradeVersion() { return upgradeVersion; }
    public void setUpgradeVersion(String upgradeVersion) { this.upgradeVersion = upgradeVersion; }
    public String getUpgradeBuild() { return upgradeBuild; }
    public void setUpgradeBuild(String upgradeBuild) { this.upgradeBuild = upgradeBuild; }
    public String getUpgradeDescription() { return upgradeDescription; }
    public void setUpgradeDescription(String upgradeDescription) { this.upgradeDescription = upgradeDescription; }
    public String getUpgradeUrl() { return upgradeUrl; }
}
