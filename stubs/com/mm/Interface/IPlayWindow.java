package com.mm.Interface;

/** Stand-in for the player SDK's play window interface (com.mm.Interface.IPlayWindow): its toolbar flash modes. */
public interface IPlayWindow {
    enum FlashMode { Normal }
}
