package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.ExceptionUtils;

/**
 * Stand-in for the Testin SDK's synchronous report thread: submits a crash (type 10) through the
 * handler, which sets reported, the flag reportSync waits for.
 */
class SyncReportThread extends Thread {

    private final CrashHandler handler;
    private final CrashInfo info;

    SyncReportThread(CrashHandler handler, int crashType, String crashInfo, String stackInfo) {
        this.handler = handler;
        this.info = new CrashInfo("10", crashType, crashInfo, stackInfo, ExceptionUtils.getMarkedTime());
    }

    @Override
    public void run() {
        CrashHandler.submitCrash(handler, info);
    }
}
