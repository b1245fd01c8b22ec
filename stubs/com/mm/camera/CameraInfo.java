package com.mm.camera;

/** Stand-in for the player SDK's camera (com.mm.camera.CameraInfo): the source a play window holds. */
public class CameraInfo {
}
