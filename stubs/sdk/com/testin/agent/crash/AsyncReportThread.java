package com.testin.agent.crash;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.util.ExceptionUtils;

/**
 * Stand-in for the Testin SDK's asynchronous report thread: submits a caught exception (type 11)
 * through the handler, then sets infoReported, so that later reportAsync calls send nothing.
 */
class AsyncReportThread extends Thread {

    private final CrashHandler handler;
    private final CrashInfo info;

    AsyncReportThread(CrashHandler handler, int crashType, String crashInfo, String stackInfo) {
        this.handler = handler;
        this.info = new CrashInfo("11", crashType, crashInfo, stackInfo, ExceptionUtils.getMarkedTime());
    }

    @Override
    public void run() {
        CrashHandler.submitCrash(handler, info);
        handler.infoReported = true;
    }
}
