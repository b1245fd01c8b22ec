package com.lorreno.videoview;

/** A command handed to a cell's handleEvent, run on the cell's player. */
public abstract class PlayCommand extends BaseEvent {
    protected PlayCommand() {
        super(null);
    }
}
