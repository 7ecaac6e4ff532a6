/*
 * Adapts a plain one-argument handler into a suspend function of an EventPayload: invoke builds a
 * fresh instance holding the payload and runs its body at once on the caller's thread. The body
 * never suspends, so invoke returns Unit after the handler has run.
 */
package app.prefs;

import app.payload.EventPayload;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class EventHandlerLambda extends SuspendLambda implements Function2 {
    public final Function1 handler;
    public Object L$0;

    public EventHandlerLambda(Function1 handler, Continuation continuation) {
        super(2, continuation);
        this.handler = handler;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        EventHandlerLambda lambda = new EventHandlerLambda(handler, continuation);
        // Each call gets its own instance carrying the payload in L$0; the instance that invoke is
        // called on keeps its L$0 untouched.
        lambda.L$0 = value;
        return lambda;
    }

    @Override
    public final Object invoke(Object payload, Object completion) {
        EventPayload event = (EventPayload) payload;
        Continuation continuation = (Continuation) completion;
        EventHandlerLambda lambda = (EventHandlerLambda) create(event, continuation);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result is a failure, before the handler runs.
        ResultKt.throwOnFailure(result);
        this.handler.invoke((EventPayload) this.L$0);
        return Unit.INSTANCE;
    }
}
