package com.lorreno.videoview;

/** The controller that drives a video view's windows for a screen (the screen hands it out). */
public interface PlayerController {
}
