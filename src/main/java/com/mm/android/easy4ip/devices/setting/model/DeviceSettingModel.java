package com.mm.android.easy4ip.devices.setting.model;

/** The settings page's model; the page's data lives in the database and the presenter's managers. */
public class DeviceSettingModel {
}
