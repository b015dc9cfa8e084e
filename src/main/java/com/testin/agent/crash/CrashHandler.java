/*
 * Serves as a crash handler that turns an uncaught exception's stack trace into a report, posts it
 * and then passes the exception on to the handler that was the default when the singleton was
 * built. reportCrash builds a JSON array from the new report plus any cached report and posts it
 * to "/cpi/crash". When the device is offline, the reply is empty, "en" is nonzero or the post
 * throws, it saves the info to CrashCache instead. The volatile reported flag is shared between
 * callers and the report threads: reportSync busy-waits until reportCrash sets it.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import com.testin.agent.data.CrashInfo;
import com.testin.agent.data.ReportStore;
import com.testin.agent.base.Logger;
import com.testin.agent.report.ReportBuilder;
import com.testin.agent.util.AppUtils;
import com.testin.agent.util.CrashCache;
import com.testin.agent.util.ExceptionUtils;
import com.testin.agent.util.NetworkUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created lazily by getInstance, so the first context passed is kept and later contexts are
     * ignored.
     */
    private static CrashHandler instance;

    /**
     * Captured in the constructor; uncaughtException hands the exception on to it after reporting.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    Context context;

    /**
     * Volatile because a report thread writes it while reportSync's loop polls it from another
     * thread.
     */
    volatile boolean reported = false;

    /**
     * Once true, reportAsync only logs an error instead of starting a thread.
     */
    boolean infoReported = false;

    private CrashHandler(Context context) {
        this.context = context;
        saveDefaultHandler();
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    private void saveDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // Entry point for the report threads of this package
    static void submitCrash(CrashHandler handler, CrashInfo info) {
        handler.reportCrash(info);
    }

    private void reportCrash(CrashInfo info) {
        ReportBuilder builder = new ReportBuilder();
        ReportStore store = new ReportStore(context);
        // Read before the network check so that, when online, it can go out in the same request as
        // the new report.
        ReportBuilder cachedReport = store.getCachedReport();
        // Offline, nothing is posted; the info is cached and reported is set so a waiting
        // reportSync can return.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CrashCache.save(context, info);
            Logger.debug("TesetinCrashHandler", "Current network is disconnected or disabled");
            reported = true;
        } else {
            // 10: submitted crash, 11: caught exception
            switch (Integer.valueOf(info.getType())) {
                case 10:
                    builder.setType("submit");
                    builder.setContent(CrashCache.toSubmitContent(info));
                    break;
                case 11:
                    builder.setType("exception");
                    builder.setContent(CrashCache.toExceptionContent(info));
                    break;
                default:
                    break;
            }
            // The new report always comes first in the array, and the cached report, if any, comes
            // second.
            JSONArray builderArray = new JSONArray();
            builderArray.put(builder.toJson());

            if (cachedReport != null) {
                builderArray.put(cachedReport.toJson());
            }
            try {
                ExceptionUtils.markTime(null);
                int timeout = AppUtils.getTimeout(context);

                String response = RequestSender.post(NetworkUtils.buildUrl("/cpi/crash"), builderArray.toString(), "submore", timeout);
                if (TextUtils.isEmpty(response)) {
                    CrashCache.save(context, info);
                } else {
                    JSONObject object = new JSONObject(response);
                    // getInt throws if "en" is missing, which sends control to the catch block,
                    // where the info is cached.
                    int result = object.getInt("en");
                    switch (result) {
                        case 0:
                            if (cachedReport != null) {
                                // Only a zero "en" marks the cached report as sent; any other
                                // value caches the new info again and marks the cached report
                                // failed.
                                store.markSent(-1);
                            }
                            break;
                        default:
                            CrashCache.save(context, info);
                            if (cachedReport != null) {
                                store.markFailed(-1);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                CrashCache.save(context, info);
                reportException(e);
            } finally {
                // Set in finally so reportSync's wait also ends after an exception.
                reported = true;
            }
        }
    }

    /**
     * Posts the stack trace under "et" with the "sdkcatch" tag and a fixed 30000 timeout. Its own
     * failures are only logged.
     */
    public static void reportException(Exception exception) {
        try {
            JSONObject object = new JSONObject();
            object.put("et", ExceptionUtils.getStackTrace(exception));
            String postStr = object.toString();
            String url = NetworkUtils.buildUrl("/cpi/crash");
            RequestSender.post(url, postStr, "sdkcatch", 30000);
        } catch (Exception ex) {
            Logger.error("TesetinCrashHandler", "Exception: " + ex.toString());
        }
    }

    /**
     * Blocks the caller, polling every 1 ms until the report thread's reportCrash has set
     * reported.
     */
    public void reportSync(int crashType, String crashInfo, String stackInfo) {
        if (context == null) {
            reportException(new Exception("mContext is null"));
        } else {
            ExceptionUtils.markTime(null);
            new SyncReportThread(this, crashType, crashInfo, stackInfo).start();
            while (!reported) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    reportException(e);
                }
            }
        }
    }

    /**
     * Returns at once; the report runs on its own thread, and nothing waits for it.
     */
    public void reportAsync(int crashType, String crashInfo, String stackInfo) {
        if (context == null) {
            return;
        }
        if (infoReported) {
            Logger.error("TesetinCrashHandler", "Exception info is reported");
        } else {
            ExceptionUtils.markTime(null);
            new AsyncReportThread(this, crashType, crashInfo, stackInfo).start();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If a report has already finished, the process is killed without calling the saved
        // handler.
        if (reported) {
            Logger.error("TesetinCrashHandler", "Crash info is reported");
            Process.killProcess(Process.myPid());
        } else {
            String stack = ExceptionUtils.getStackTrace(ex);
            // The crash is sent as type 0 with empty stack info. This call waits for the report,
            // so the default handler runs only after it.
            reportSync(0, stack, "");
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
