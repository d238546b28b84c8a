/*
 * Coroutine body that measures a batch of proxy configurations in one native call and returns the
 * best latency. Each item is a Pair of a config path and an outbound tag. The items are sent as
 * one JSON request to XrayBridge's pingBatch, and the results array in the reply is reduced to the
 * smallest successful delay. The result is an Integer, -1 when no entry qualifies, or null when
 * the reply has no results array or anything throws.
 */
package app.ping;

import checks.Preconditions;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xray.XrayBridge;

public final class PingBatchRunner extends SuspendLambda implements Function2<Object, Object, Object> {
    public final List items;

    public PingBatchRunner(List list) {
        this(list, null);
    }

    public PingBatchRunner(List list, Continuation continuation) {
        super(2, continuation);
        this.items = list;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PingBatchRunner(this.items, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PingBatchRunner) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        ResultKt.throwOnFailure(obj);
        List list = this.items;
        Preconditions.checkNotNullParameter(list, "items");
        try {
            JSONArray jsonArray = new JSONArray();
            // Items that are not Pairs of Strings throw ClassCastException, which the catch below
            // turns into a null result.
            for (Pair pair : (List<Pair>) list) {
                String configPath = (String) pair.getFirst();
                String outboundTag = (String) pair.getSecond();
                jsonArray.put(new JSONObject().put("configPath", configPath).put("outboundTag", outboundTag));
            }
            // The probe URL is a public endpoint that answers with HTTP 204; the timeout is passed
            // as the plain number 3.
            JSONObject put = new JSONObject().put("configs", jsonArray).put("timeout", 3).put("url", "http://connectivitycheck.gstatic.com/generate_204");
            Preconditions.checkNotNullExpressionValue(put, "put(...)");
            JSONArray results = XrayBridge.call("pingBatch", put).optJSONArray("results");
            if (results == null) {
                result = null;
            } else {
                // Lowest successful delay below 10 s, or -1 if there is none
                int min = Integer.MAX_VALUE;
                // Example: for results
                // [{success:true,delay:120},{success:false},{success:true,delay:15000}], only 120
                // qualifies, so 120 is returned.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject optJSONObject = results.optJSONObject(i);
                    if (optJSONObject != null && optJSONObject.optBoolean("success", false)) {
                        long optLong = optJSONObject.optLong("delay", -1L);
                        // Negative delays and delays of 10000 or more are ignored, which also
                        // keeps the int cast in range.
                        if (0 <= optLong && optLong < 10000 && optLong < min) {
                            min = (int) optLong;
                        }
                    }
                }
                if (min == Integer.MAX_VALUE) {
                    min = -1;
                }
                result = new Integer(min);
            }
        } catch (Throwable error) {
            result = ResultKt.createFailure(error);
        }
        // A captured failure is mapped to null, the same value returned when the results array is
        // missing.
        if (!(result instanceof Result.Failure)) {
            return result;
        }
        return null;
    }
}
