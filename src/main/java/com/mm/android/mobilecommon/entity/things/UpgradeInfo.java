/*
 * Describes a firmware upgrade: the current and offered versions, a description, a download URL
 * and a canUpgrade flag. Every field is read-only through this class's methods.
 */
package com.mm.android.mobilecommon.entity.things;

import java.io.Serializable;

/** A device's firmware versions and the upgrade on offer. */
public class UpgradeInfo implements Serializable {
    private String currentVersion;
    private String upgradeVersion;
    private String upgradeDescription;
    private String upgradeUrl;
    /**
     * Stored on its own; nothing here derives it from comparing the two version strings.
     */
    private boolean canUpgrade;

    public String getCurrentVersion() { return currentVersion; }
    public String getUpgradeVersion() { return upgradeVersion; }
    public String getUpgradeDescription() { return upgradeDescription; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public boolean isCanUpgrade() { return canUpgrade; }
}
