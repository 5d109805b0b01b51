/*
 * Runs actions after delays on the action context's main worker and supports nested pause and
 * resume. Pausing unsubscribes each pending task and subtracts the elapsed time from its remaining
 * timeout. The last matching unPause reschedules every task with what is left. For example, a 5000
 * ms task paused after 2000 ms runs 3000 ms after resuming. setActionContext must be called before
 * a task is scheduled while unpaused, because starting a timer reads mMainWorker from it.
 */
package com.peltabex.android.marketing.internal.content;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;
import rx.functions.Action0;

class PauseableTimer {

    /**
     * Pause depth. Any value above zero means paused.
     */
    private AtomicInteger count = new AtomicInteger(0);
    /**
     * Pending tasks. A task removes itself after its action runs, so the set holds only work that
     * has not fired.
     */
    private Set<PauseableTask> tasks = new HashSet<>();

    private MarketingContentActions.MarketingContentActionContext actionContext;

    class PauseableTask {
        private final Action0 originalAction;
        private final Action0 action;
        private long remainingTimeout;
        private Subscription currentSubscription;
        private Long startTime = null;

        PauseableTask(Action0 action, long originalTimeoutMillis) {
            this.originalAction = action;
            // The wrapper runs the caller's action first and only then drops the task from the
            // pending set.
            this.action = new Action0() {
                @Override
                public void call() {
                    originalAction.call();
                    onTaskCompleted(PauseableTask.this);
                }
            };
            this.remainingTimeout = originalTimeoutMillis;
        }

        void didSchedule(long startTime, Subscription subscription) {
            this.startTime = startTime;
            currentSubscription = subscription;
        }

        public Action0 getAction() {
            return action;
        }

        long getRemainingTimeout() {
            return remainingTimeout;
        }

        void pause(long currentTime) {
            if (currentSubscription != null) {
                currentSubscription.unsubscribe();
                currentSubscription = null;
            }

            // A null startTime means the timer is not running, so pausing twice never subtracts
            // elapsed time twice.
            if (startTime != null) {
                long timeInterval = (currentTime - startTime);
                remainingTimeout -= timeInterval;

                startTime = null;
            }
        }
    }

    private boolean isPaused() {
        return (count.get() > 0);
    }

    private void onTaskCompleted(PauseableTask task) {
        tasks.remove(task);
    }

    private void startTimerForTask(PauseableTask task) {
        // An existing subscription means the task is already scheduled, so it is not scheduled a
        // second time.
        if (task.currentSubscription == null) {
            long timeout = task.getRemainingTimeout();
            Subscription subscription = actionContext.mMainWorker.schedule(task.getAction(),
                    timeout, TimeUnit.MILLISECONDS);
            task.didSchedule(System.currentTimeMillis(), subscription);
        }
    }

    public void cancel(PauseableTask task) {
        if(task != null) {
            // Pausing unsubscribes any pending run, and removing the task keeps unPause from
            // restarting it.
            task.pause(0);
            tasks.remove(task);
        }
    }

    public MarketingContentActions.MarketingContentActionContext getActionContext() {
        return actionContext;
    }

    public void pause() {
        int nowPaused = count.incrementAndGet();
        // Only the transition from 0 to 1 stops the timers. Nested pauses only raise the count.
        if (nowPaused == 1) {
            long now = System.currentTimeMillis();
            for (PauseableTask task : tasks) {
                task.pause(now);
            }
        }
    }

    PauseableTask schedule(Action0 action, long timeoutMillis) {
        PauseableTask task = new PauseableTask(action, timeoutMillis);
        tasks.add(task);

        // A task scheduled while paused waits in the set until the count returns to zero.
        if (!isPaused()) {
            startTimerForTask(task);
        }
        return task;
    }

    public void setActionContext(MarketingContentActions.MarketingContentActionContext
                                         actionContext) {
        this.actionContext = actionContext;
    }

    public void unPause() {
        // The guard keeps an unmatched unPause from driving the count below zero.
        if (count.get() == 0) {
            return;
        }
        int nowPaused = count.decrementAndGet();
        // Only the unPause that brings the count to zero restarts the timers, each with its
        // remaining time.
        if (nowPaused == 0) {
            for (PauseableTask task : tasks) {
                startTimerForTask(task);
            }
        }
    }
}
