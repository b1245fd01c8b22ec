/*
 * Callable<Integer> that, when run on a pool thread, returns the port that
 * Login.getInstance().getP2PPort gives for deviceSn, passing the fixed argument 5000 and the
 * caller's context.
 */
package com.lorreno.lcsdk.rest;

import com.lorreno.lcsdk.login.Login;

import java.util.concurrent.Callable;

public class GetP2PUrlTask implements Callable<Integer> {
	
	String deviceSn;
	int streamMode; 
	int channelId;
	long context;

	public GetP2PUrlTask(String deviceSn , int channelId, int streamMode ,long context){
		this.deviceSn = deviceSn ;
		this.channelId = channelId ;
		this.streamMode = streamMode ;
		this.context = context;
	}

	@Override
	public Integer call() throws Exception {
		return Login.getInstance().getP2PPort(deviceSn,5000,context);
	}
}
