package com.mm.android.playmodule.task;

import com.mm.android.mobilecommon.handler.BaseHandler;

/** A task's answer handler (see BaseHandler): handleBusiness gets the service's message on the main thread unless cancelled. */
public abstract class ImageTaskHolder extends BaseHandler {
}
