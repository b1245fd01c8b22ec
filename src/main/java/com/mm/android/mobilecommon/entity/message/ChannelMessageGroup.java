package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** The latest messages of one device's channels, grouped for the message list. */
public class ChannelMessageGroup implements Serializable {

}
