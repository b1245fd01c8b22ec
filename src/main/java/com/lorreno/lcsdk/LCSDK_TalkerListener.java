/*
 * Declares the SDK-facing talk listener, which adds nothing to TalkerListener.
 */
package com.lorreno.lcsdk;

import com.lorreno.common.talk.TalkerListener;

public interface LCSDK_TalkerListener extends TalkerListener {

}
