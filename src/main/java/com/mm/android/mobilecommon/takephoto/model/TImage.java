package com.mm.android.mobilecommon.takephoto.model;

import java.io.Serializable;

/** A picked or taken photo: its original file and, once compressed, the compressed copy. */
public class TImage implements Serializable {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() { return originalPath; }
    public String getCompressPath() { return compressPath; }

    public boolean isCompressed() {
        return compressPath != null;
    }
}
