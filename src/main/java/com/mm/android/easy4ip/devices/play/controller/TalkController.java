package com.mm.android.easy4ip.devices.play.controller;

import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.player.PlayEngine;

/** Two-way talk with the device of the selected live window, and the screen's talk state. */
public class TalkController {
    private final PlayEngine engine;
    private final PlayView view;
    private boolean talking;

    public TalkController(PlayEngine engine, PlayView view) {
        this.engine = engine;
        this.view = view;
    }

    public boolean isTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    /** Starts talk on the selected channel, or stops it when on; the buttons follow the result. */
    public void toggleTalk() {
        LivePreviewManager live = engine.getPreviewManager();
        if (talking) {
            stopTalk();
            return;
        }
        live.startTalk(engine.getChannel().getNum());
        talking = live.isTalkOn();
        view.setTalkSelected(talking);
    }

    public void stopTalk() {
        engine.getPreviewManager().stopTalk(true);
        talking = false;
        view.setTalkSelected(false);
    }
}
