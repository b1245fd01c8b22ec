package com.mm.android.common.baseclass;

import android.os.Bundle;

/**
 * An event posted on EventBus and received by {@code BaseActivity.onMessageEvent}: a code naming
 * what changed, and a bundle with its details. Subclasses are the setting and add-device events.
 */
public class CoverChangedEvent {
    protected String code;
    protected Bundle bundle;

    public CoverChangedEvent(String code) {
        this.code = code;
        this.bundle = new Bundle();
    }

    public String getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
