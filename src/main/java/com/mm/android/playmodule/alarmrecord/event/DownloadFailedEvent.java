package com.mm.android.playmodule.alarmrecord.event;

/** EventBus event: queued downloads failed (no space left). */
public class DownloadFailedEvent {
}
