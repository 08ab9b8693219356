/*
 * Holds the state of one network request: its session and statistic, a sequence string, a listener
 * for the finish event, a timed-out flag and the future of any work still running. The flag is
 * atomic and the future is volatile, so a write by one thread is seen by the others.
 */
package network.task;

import anet.channel.statist.RequestStatistic;
import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A network request under way, as TimeoutTask ends it.
 */
class RequestTask {

    final Request request;

    RequestTask(Request request) {
        this.request = request;
    }

    static class Request {
        final AtomicBoolean timedOut = new AtomicBoolean(false);
        final Session session;
        final String seq;
        final Listener listener;
        /** The request's work still running, if any. */
        volatile Future<?> pending;

        Request(Session session, String seq, Listener listener) {
            this.session = session;
            this.seq = seq;
            this.listener = listener;
        }

        /** Ends the request's pending work. */
        void finish() {
            // The volatile field is read once, so the null check and the cancel act on the same
            // future even if another thread replaces it in between.
            Future<?> work = pending;
            if (work != null) {
                work.cancel(true);
            }
        }
    }

    static class Session {
        final RequestStatistic statistic;

        Session(RequestStatistic statistic) {
            this.statistic = statistic;
        }
    }

    interface Listener {
        void onResult(DefaultFinishEvent event);
    }
}
