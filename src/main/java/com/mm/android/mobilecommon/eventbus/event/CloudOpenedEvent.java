package com.mm.android.mobilecommon.eventbus.event;

/** Posted when cloud storage has been opened for a channel, so record lists reload. */
public class CloudOpenedEvent {
}
