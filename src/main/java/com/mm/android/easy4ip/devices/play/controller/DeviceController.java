/*
 * Builds one DevicePasswordController over the engine and hands out that same instance; the talk
 * controller it returns is the one the engine holds, so callers and the engine share a single talk
 * state.
 */
package com.mm.android.easy4ip.devices.play.controller;

import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.player.PlayEngine;

/** The play screen's device side: the live windows' controller and the talk state. */
public class DeviceController {
    private final DevicePasswordController windowController;
    private final PlayEngine engine;

    public DeviceController(PlayEngine engine, PlayView view) {
        this.engine = engine;
        windowController = new DevicePasswordController(engine);
    }

    public DevicePasswordController getWindowController() {
        return windowController;
    }

    public TalkController getTalkHandler() {
        return engine.getTalkState();
    }
}
