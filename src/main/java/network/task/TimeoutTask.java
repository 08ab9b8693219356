package network.task;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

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
        // The flag flips only once, so the timeout body runs at most once per request even if run
        // again.
        if (task.request.timedOut.compareAndSet(false, true)) {
            RequestStatistic statistic = task.request.session.statistic;
            // Statistic fields are set and committed only if nothing marked them done first, but
            // finish and onResult still run.
            if (statistic.isDone.compareAndSet(false, true)) {
                statistic.statusCode = -202;
                statistic.msg = ErrorConstant.getErrMsg(-202);
                statistic.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", task.request.seq, "rs", statistic);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, statistic, null));
            }
            task.request.finish();
            task.request.listener.onResult(new anetwork.channel.aidl.DefaultFinishEvent(-202, null, statistic));
        }
    }
}
