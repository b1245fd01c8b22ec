/*
 * The talker, the device serial and the login held for the talk are shared state, guarded by the
 * methods' synchronization. startTalk first ends any running talk. It keeps the login only when
 * the talk starts; otherwise the login is released at once. stopTalk releases the held login.
 */
package com.mm.android.logic.buss.talk;

import com.lorreno.common.talk.AudioTalker;
import com.lorreno.common.talk.TalkerParam;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.params.TalkParams;
import com.mm.android.logic.params.TalkStopParams;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

/** Two-way audio with one device channel at a time, over the device's P2P login. */
public class TalkManager {
    private static final TalkManager instance = new TalkManager();
    private AudioTalker talker;
    private String talkDeviceSN;
    private P2pLoginInfo talkLogin;

    public static TalkManager getInstance() {
        return instance;
    }

    /** Starts talking to the device's channel; true when the talk runs. */
    public synchronized boolean startTalk(TalkParams params) {
        // Passing a TalkStopParams with no device stops whatever talk is running, whichever device
        // it belongs to.
        stopTalk(new TalkStopParams());
        P2pLoginInfo login = PlayBusiness.getInstance().getP2pLoginInfo(params.device);
        if (login == null) return false;
        try {
            if (login.loginHandle == 0) return false;
            AudioTalker t = new AudioTalker();
            t.create(new TalkerParam(login.loginHandle, !params.isDoorTalk, params.channel, params.isAutoStart));
            // Only a return of 1 counts as started. Any other value destroys the new talker and
            // leaves no talk running.
            if (t.startTalk() != 1) {
                t.destroy();
                return false;
            }
            talker = t;
            talkDeviceSN = params.device.getSN();
            talkLogin = login;
            return true;
        } finally {
            // After a successful start, talkLogin is this login, so it stays held until stopTalk.
            // Every failed path releases it here.
            if (talkLogin != login) P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    /** Stops the talk of params.device, or any talk when it is null. */
    public synchronized void stopTalk(TalkStopParams params) {
        // If a device is given and it isn't the one being talked to, the call does nothing.
        if (talker == null || (params.device != null && !params.device.getSN().equals(talkDeviceSN))) return;
        talker.stopTalk();
        talker.destroy();
        talker = null;
        talkDeviceSN = null;
        if (talkLogin != null) P2pLoginManager2.getInstance().release(talkLogin.loginKey);
        talkLogin = null;
    }
}
