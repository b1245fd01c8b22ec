package com.company.NetSDK;

import java.io.Serializable;

/** Stand-in for the device SDK's (NetSDK) motion detection config: the detection grid, whole or per window. */
public class CFG_MOTION_INFO implements Serializable {
    public boolean abDetectRegion;
    public int nMotionRow;
    public int nMotionCol;
    public byte[][] byRegion = new byte[0][0];
    public CFG_MOTION_WINDOW[] stuRegion = new CFG_MOTION_WINDOW[0];

    /** One detection window's grid. */
    public static class CFG_MOTION_WINDOW implements Serializable {
        public int nMotionRow;
        public int nMotionCol;
        public byte[][] byRegion = new byte[0][0];
    }
}
