// Stand-in for androidx.activity's ActivityResultRegistry (served only as an AAR, kept off the class
// path here; R8 name c.i): request code to key (a), launched keys (d), key to callback (e), parsed
// pending results (f) and raw pending results (g). a(requestCode, resultCode, data) is
// dispatchResult: a launched key with a callback gets the result, as the intent-sender contract
// parses it (an ActivityResult of code and data); any other result is kept pending under its key.
package c;

import android.app.Instrumentation;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class i {
    public final Map<Integer, String> a = new HashMap<>();
    public final List<String> d = new ArrayList<>();
    public final Map<String, e.d_2> e = new HashMap<>();
    public final Map<String, Object> f = new HashMap<>();
    public final Map<String, Object> g = new HashMap<>();

    public final boolean a(int requestCode, int resultCode, Intent data) {
        String key = a.get(requestCode);
        if (key == null) {
            return false;
        }
        e.d_2 entry = e.get(key);
        // Here every key gets an Instrumentation.ActivityResult, whereas the registry has the
        // key's contract parse the code and data, giving androidx's ActivityResult for intent
        // senders.
        Instrumentation.ActivityResult result = new Instrumentation.ActivityResult(resultCode, data);
        if (entry != null && entry.a != null && d.contains(key)) {
            entry.a.a(result);
            d.remove(key);
        } else {
            f.remove(key);
            g.put(key, result);
        }
        return true;
    }
}
