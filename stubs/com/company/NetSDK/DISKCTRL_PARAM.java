package com.company.NetSDK;

/** Stand-in for the device SDK's storage control parameter (formatting the device's storage). */
public class DISKCTRL_PARAM {
}
