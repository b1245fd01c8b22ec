package com.mm.android.logic.buss.config;

import java.util.HashMap;
import java.util.List;

/** A device's capability query (BusinessManager.getCapability); the answer's callback. */
public class DetectionTask {
    public interface DetectionCallback {
        /**
         * Device level: functionList holds the device's functions in lower case. Channel level:
         * functionList is null and configInfo maps each channel to its functions.
         */
        void onCapabilityResult(int result, String devSN, List<String> functionList, HashMap<Integer, List<String>> configInfo);
    }
}
