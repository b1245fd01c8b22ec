package com.lorreno.videoview.command;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.CellPlayer;
import com.lorreno.videoview.LCCellWindow;
import com.lorreno.videoview.PlayCommand;

/** The play command: starts a cell's player on the cell's play window. */
public class PlayCommandHandler extends PlayCommand {
    /** True when the play was asked for (the outcome comes through the player callbacks). */
    public boolean execute(CellPlayer player, LCCellWindow cell) {
        return "0".equals(player.play((LCSDK_PlayWindow) cell.getPlayWindow()));
    }
}
