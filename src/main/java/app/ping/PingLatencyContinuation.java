/*
 * MainActivity.measurePingLatency keeps its locals in these public fields when it suspends.
 * invokeSuspend then calls the method again with this object, so the method reloads those fields
 * and carries on where it stopped.
 */
package app.ping;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.quatetix.aurora.MainActivity;

import java.util.Iterator;
import java.util.List;

/**
 * Saved state for measurePingLatency between suspensions.
 */
public final class PingLatencyContinuation extends ContinuationImpl {
    public long startTime;
    public List items;
    public Iterator iterator;
    public String key;
    public int count;
    public Object result;
    /**
     * Holds the resume label. invokeSuspend also sets the sign bit in it.
     */
    public int stateBits;
    public int index;
    public final MainActivity activity;

    public PingLatencyContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the value the awaited call resumed with, so the method can read it when it
        // continues.
        this.result = obj;
        // The sign bit marks a resumption. The null and 0 arguments pass nothing, and the saved
        // fields carry the state.
        this.stateBits |= Integer.MIN_VALUE;
        return MainActivity.measurePingLatency(this.activity, null, null, 0, null, this);
    }
}
