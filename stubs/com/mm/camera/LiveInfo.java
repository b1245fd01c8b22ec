package com.mm.camera;

/** Stand-in for the player SDK's live source shown in a playback window (com.mm.camera.LiveInfo). */
public class LiveInfo extends WindowInfo {
}
