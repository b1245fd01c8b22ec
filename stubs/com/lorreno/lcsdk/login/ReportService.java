package com.lorreno.lcsdk.login;

/** Stand-in for the SDK's play statistics report: keeps what is being reported, sends nothing. */
public class ReportService {
    private String deviceSn;

    public void startReport(String deviceSn, int channelId, int streamMode, int transport) {
        this.deviceSn = deviceSn;
    }

    public void stopReport() {
        deviceSn = null;
    }
}
