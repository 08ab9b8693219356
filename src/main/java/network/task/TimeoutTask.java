/*
 * Ends a request that has run past its time limit and reports a timeout. The timedOut flag lets
 * this path run at most once per request. The statistic's isDone flag separately decides whether
 * the timeout code, message and end time are recorded and an exception statistic is committed. The
 * request is then finished, and its listener gets a timeout finish event.
 */
package network.task;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;
import anetwork.channel.aidl.DefaultFinishEvent;

/**
 * Task timeout.
 */
class TimeoutTask implements Runnable {

    final RequestTask task;

    TimeoutTask(RequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.request.timedOut.compareAndSet(false, true)) {
            RequestStatistic statistic = task.request.session.statistic;
            if (statistic.isDone.compareAndSet(false, true)) {
                statistic.statusCode = ErrorConstant.ERROR_REQUEST_TIME_OUT;
                statistic.msg = ErrorConstant.getErrMsg(ErrorConstant.ERROR_REQUEST_TIME_OUT);
                statistic.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", task.request.seq, "rs", statistic);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(ErrorConstant.ERROR_REQUEST_TIME_OUT, null, statistic, null));
            }
            // This runs whenever this task set timedOut, even if isDone had already been set by
            // another path.
            task.request.finish();
            task.request.listener.onResult(new DefaultFinishEvent(ErrorConstant.ERROR_REQUEST_TIME_OUT, null, statistic));
        }
    }
}
