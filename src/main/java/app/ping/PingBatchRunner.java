package app.ping;

import c3.x_2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xray.XrayBridge;

/**
 * Pings each (configPath, outboundTag) pair through Xray. It yields the best delay in ms, or -1 if
 * none succeeded, or null when no results array comes back.
 */
public final class PingBatchRunner extends L2.h_2 implements S2.p_2 {
    public final List items;

    public PingBatchRunner(List list, J2.d_2 continuation) {
        super(2, continuation);
        this.items = list;
    }

    @Override
    public final J2.d_2 create(Object obj, J2.d_2 continuation) {
        return new PingBatchRunner(this.items, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PingBatchRunner) create((x_2) obj, (J2.d_2) obj2)).invokeSuspend(G2.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;
        a.a_2.R(obj);
        List list = this.items;
        T2.i.e(list, "items");
        try {
            JSONArray jsonArray = new JSONArray();
            for (G2.d_2 pair : (List<G2.d_2>) list) {
                String configPath = (String) pair.a;
                String outboundTag = (String) pair.b;
                jsonArray.put(new JSONObject().put("configPath", configPath).put("outboundTag", outboundTag));
            }
            // The URL answers with HTTP 204 when connectivity works.
            JSONObject put = new JSONObject().put("configs", jsonArray).put("timeout", 3).put("url", "http://connectivitycheck.gstatic.com/generate_204");
            T2.i.d(put, "put(...)");
            JSONArray results = XrayBridge.call("pingBatch", put).optJSONArray("results");
            if (results == null) {
                result = null;
            } else {
                // Lowest successful delay below 10 s, or -1 if there is none
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < results.length(); i++) {
                    JSONObject optJSONObject = results.optJSONObject(i);
                    if (optJSONObject != null && optJSONObject.optBoolean("success", false)) {
                        long optLong = optJSONObject.optLong("delay", -1L);
                        // Only delays from 0 to 9999 count. For example, results of 120, 15000 and
                        // a failure give 120.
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
            result = a.a_2.h(error);
        }
        if (!(result instanceof G2.e_2)) {
            return result;
        }
        return null;
    }
}
