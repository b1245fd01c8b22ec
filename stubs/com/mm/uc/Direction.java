package com.mm.uc;

/** Stand-in for the player SDK's PTZ direction (com.mm.uc.Direction). */
public enum Direction { Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down, Unkown_Value }
