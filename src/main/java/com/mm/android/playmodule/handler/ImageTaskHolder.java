package com.mm.android.playmodule.handler;

import com.mm.android.mobilecommon.handler.BaseHandler;

/** The play module's callback of a service call: handleBusiness gets the answer unless cancelled. */
public abstract class ImageTaskHolder extends BaseHandler {
}
