package com.mm.android.easy4ip.devices.play.controller;

/** The cloud list's play controller slot (PlayCloudFragment keeps a field of it; the list plays through its presenter). */
public class PlayController {
}
