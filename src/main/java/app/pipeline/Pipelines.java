/*
 * connect subscribes both sources on the same Scheduler with one SubscriberAdapter. That adapter
 * holds the ResultHolder, an AtomicBoolean starting at false and a HandlerCallback, so both
 * subscriptions share them. The caller gets the Subscription held by the ResultHolder, which is
 * built from the callback's delegate.
 */
package app.pipeline;

import app.listeners.SubscriberAdapter;

import app.scheduling.Scheduler;

import java.util.concurrent.atomic.AtomicBoolean;

import app.handlers.HandlerCallback;
import app.tasks.ResultHolder;
import app.tasks.Source;
import app.tasks.Subscription;

public abstract class Pipelines {
    public static Subscription connect(Source source1, Source source2) {
        HandlerCallback first = new HandlerCallback(26);
        ResultHolder second = new ResultHolder(first.delegate);
        AtomicBoolean third = new AtomicBoolean(false);
        SubscriberAdapter fourth = new SubscriberAdapter(second, third, first, 13);
        Scheduler zeroKey = Pipelines.zeroKey;
        source1.subscribe(zeroKey, fourth);
        source2.subscribe(zeroKey, fourth);
        return second.result;
    }

    /**
     * Set at class initialization, before connect can first run, and shared by every call.
     */
    public static final Scheduler zeroKey = new Scheduler(0);
}
