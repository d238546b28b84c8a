/*
 * When MainActivity.queryVpnState suspends, this object waits for the result. invokeSuspend then
 * stores the resumed value, flags the resumption and calls the method again with this object as
 * its continuation.
 */
package app.ping;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.quatetix.aurora.MainActivity;

/**
 * Saved state for queryVpnState. The sign bit in stateBits marks a resumption.
 */
public final class VpnStateContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    /**
     * The activity the query runs again on.
     */
    public final MainActivity activity;

    public VpnStateContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return MainActivity.queryVpnState(this.activity, this);
    }
}
