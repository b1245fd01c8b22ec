/*
 * Describes one PTZ request. The constructor fixes the direction, which has no setter, while the
 * operation and the optional duration can still change afterwards.
 */
package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** A PTZ command for a channel: move or stop, direction and how long to move. */
public class PtzReqParams implements Serializable {
    public enum Operation { Move, Stop }

    public enum Duration { Short, Long }

    private Operation operation;
    private String direction;
    /**
     * Null until setDuration is called, because the constructor leaves it unset.
     */
    private Duration duration;

    public PtzReqParams(Operation operation, String direction) {
        this.operation = operation;
        this.direction = direction;
    }

    public Operation getOperation() { return operation; }
    public void setOperation(Operation operation) { this.operation = operation; }
    public String getDirection() { return direction; }
    public Duration getDuration() { return duration; }
    public void setDuration(Duration duration) { this.duration = duration; }
}
