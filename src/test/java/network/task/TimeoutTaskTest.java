/*
 * Checks what TimeoutTask does to a RequestTask when run. The statistic gets status -202 and its
 * message, an ExceptionStatistic is committed through AppMonitor, the pending future is cancelled
 * and one finish event with code -202 reaches the listener. Setup installs an IAppMonitor that
 * only records committed stats, then builds the task around a fresh RequestStatistic and a
 * FutureTask that is never started.
 */
package network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.appmonitor.IAppMonitor;
import anet.channel.statist.AlarmObject;
import anet.channel.statist.CountObject;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.statist.StatObject;
import anet.channel.util.ErrorConstant;
import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeoutTaskTest {
    private final List<StatObject> committed = new ArrayList<>();
    private final List<DefaultFinishEvent> events = new ArrayList<>();
    /**
     * Never run; the tests only check that the timeout cancels it.
     */
    private final FutureTask<Void> work = new FutureTask<>(() -> null);
    private RequestStatistic statistic;
    private RequestTask task;

    @Before
    public void request() {
        // Installed before every test so that commitStat lands in committed; registrations, alarms
        // and counts are dropped.
        AppMonitor.setInstance(new IAppMonitor() {
            @Override
            public void register() {
            }

            @Override
            public void register(Class<?> type) {
            }

            @Override
            public void commitStat(StatObject stat) {
                committed.add(stat);
            }

            @Override
            public void commitAlarm(AlarmObject alarm) {
            }

            @Override
            public void commitCount(CountObject count) {
            }
        });
        statistic = new RequestStatistic("backend.example", "coupon");
        // events::add receives every DefaultFinishEvent the request emits, so events counts how
        // often the request ended.
        RequestTask.Request request = new RequestTask.Request(new RequestTask.Session(statistic), "seq-1", events::add);
        request.pending = work;
        task = new RequestTask(request);
    }

    @Test
    public void aTimedOutRequestReportsMinus202Once() {
        TimeoutTask timeout = new TimeoutTask(task);
        timeout.run();
        // The second run must add neither a committed stat nor a finish event, as the asserted
        // sizes of 1 require.
        timeout.run();

        assertEquals(-202, statistic.statusCode);
        assertEquals(ErrorConstant.getErrMsg(-202), statistic.msg);
        // rspEnd must have been stamped with a positive time when the timeout fired.
        assertTrue(statistic.rspEnd > 0);
        assertEquals(1, committed.size());
        assertTrue(committed.get(0) instanceof ExceptionStatistic);
        assertTrue(work.isCancelled());
        assertEquals(1, events.size());
        assertEquals(-202, events.get(0).getHttpCode());
    }

    @Test
    public void aStatisticAlreadyDoneIsLeftButTheRequestStillEnds() {
        // With isDone already set, the timeout must keep the statistic's 200 and commit nothing,
        // yet still cancel work and send a -202 event.
        statistic.isDone.set(true);
        statistic.statusCode = 200;

        new TimeoutTask(task).run();

        assertEquals(200, statistic.statusCode);
        assertTrue(committed.isEmpty());
        assertTrue(work.isCancelled());
        assertEquals(1, events.size());
        assertEquals(-202, events.get(0).getHttpCode());
    }
}
