package com.mm.camera;

/** Stand-in for the player SDK's device key (com.mm.camera.DeviceKey): the serial of the device a window plays. */
public class DeviceKey {
    public String deviceSN;
}
