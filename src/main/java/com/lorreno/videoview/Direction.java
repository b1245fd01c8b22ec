package com.lorreno.videoview;

/** Direction of a slide or fling on a cell. */
public enum Direction {
    Left, Left_up, Left_down, Right, Right_up, Right_down, Up, Down
}
