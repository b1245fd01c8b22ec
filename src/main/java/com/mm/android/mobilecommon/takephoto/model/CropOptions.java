/*
 * Holds the crop settings: aspect ratio and output size in pixels. They are built with the nested
 * Builder and read by getters only. A value that is never set stays 0.
 */
package com.mm.android.mobilecommon.takephoto.model;

import java.io.Serializable;

/** Crop settings of a photo pick: aspect ratio and output size in pixels. */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public int getAspectX() { return aspectX; }
    public int getAspectY() { return aspectY; }
    public int getOutputX() { return outputX; }
    public int getOutputY() { return outputY; }

    public static class Builder {
        /**
         * The builder fills this single instance directly, with no copy made.
         */
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int x) { options.aspectX = x; return this; }
        public Builder setAspectY(int y) { options.aspectY = y; return this; }
        public Builder setOutputX(int x) { options.outputX = x; return this; }
        public Builder setOutputY(int y) { options.outputY = y; return this; }

        /**
         * Returns that same instance, so a setter called on the builder afterwards also changes
         * options already returned.
         */
        public CropOptions create() {
            return options;
        }
    }
}
