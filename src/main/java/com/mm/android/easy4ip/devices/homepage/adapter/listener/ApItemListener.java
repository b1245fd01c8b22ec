package com.mm.android.easy4ip.devices.homepage.adapter.listener;

/** Listener that a gateway's accessory grid (ApListAdapter) keeps. */
public interface ApItemListener {
}
