/*
 * Each move runs as a BackgroundCall: the direction picks an SDK command, the channel number comes
 * from the end of channelUuid, and a P2P login to the device (looked up by
 * BackgroundCall.deviceOf) is borrowed from P2pLoginManager2 for the calls and released
 * afterwards, on success, failure or interrupt alike.
 */
package com.mm.android.environment;

import android.os.Handler;

import com.company.NetSDK.INetSDK;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.Arrays;
import java.util.List;

/**
 * Moves a channel's camera through the device's own login (INetSDK.SDKPTZControl). A short move
 * starts and stops 200 ms later, a long one runs until a Stop; the handler gets what 1 or arg1 = error.
 */
public class PtzModule {
    /** Directions as PtzReqParams names them, in the order of the SDK's commands 0-3, then 32-35. */
    private static final List<String> DIRECTIONS = Arrays.asList("up", "down", "left", "right",
            "leftUp", "rightUp", "leftDown", "rightDown");
    /**
     * Passed as the SDK call's speed argument on every start and stop.
     */
    private static final byte SPEED = 4;

    public void controlPtz(final String channelUuid, final PtzReqParams params, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                // An unknown or null direction gives index -1 and answers FALSE without touching
                // the device or taking a login.
                int index = DIRECTIONS.indexOf(params.getDirection());
                if (index < 0) {
                    return Boolean.FALSE;
                }
                // The first four directions map to 0-3, the diagonals to 32-35: "left" (index 2)
                // gives 2, "rightDown" (index 7) gives 32 + 7 - 4 = 35.
                int command = index < 4 ? index : 32 + index - 4;
                // Parses the text after the last '$', so "SN$3" gives channel 3; with no '$' the
                // whole string is parsed.
                int channel = Integer.parseInt(channelUuid.substring(channelUuid.lastIndexOf('$') + 1));
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(BackgroundCall.deviceOf(channelUuid));
                try {
                    boolean stop = params.getOperation() == PtzReqParams.Operation.Stop;
                    // A zero handle skips the SDK call and leaves ok false, which then throws with
                    // the SDK's last error.
                    boolean ok = login.loginHandle != 0
                            && INetSDK.SDKPTZControl(login.loginHandle, channel, command, (byte) 0, SPEED, (byte) 0, stop);
                    // A Stop sends the stop flag once; a short move sends its own stop after 200
                    // ms, a long one is left running.
                    if (ok && !stop && params.getDuration() != PtzReqParams.Duration.Long) {
                        Thread.sleep(200);
                        ok = INetSDK.SDKPTZControl(login.loginHandle, channel, command, (byte) 0, SPEED, (byte) 0, true);
                    }
                    if (!ok) {
                        throw new BusinessException(INetSDK.GetLastError());
                    }
                    return Boolean.TRUE;
                } catch (InterruptedException e) {
                    // An interrupt during the 200 ms wait ends the call with FALSE rather than an
                    // error.
                    return Boolean.FALSE;
                } finally {
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        });
    }
}
