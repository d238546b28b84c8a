/*
 * The drop file is read lazily: while the state is Pending, unsent reads the file. Every write
 * goes through store, which rewrites the whole file and leaves the state Loaded with exactly that
 * list. report adds new events after the unsent ones, and restore puts an upload's drops first.
 */
package drops;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

import text.ReportState;

/**
 * The drop store: drop events kept in a JSON file until a crash report takes them. State and
 * files change only under lock. A report moves the file to sendingFile and the state to Sending;
 * restore puts the drops back when that upload fails.
 */
public final class ServiceHolder {
    public final Object lock = new Object();
    public final File file;
    public final File sendingFile;
    /**
     * Volatile, so reads outside the lock see the latest state. It starts as Pending so the file
     * is read when first needed.
     */
    public volatile ReportState state = Pending.INSTANCE;

    public ServiceHolder(File file, File sendingFile) {
        this.file = file;
        this.sendingFile = sendingFile;
    }

    /** The drop events in the file; none when it is missing or unreadable. */
    public List readAll() {
        if (!this.file.exists()) {
            return CollectionsKt.emptyList();
        }
        try {
            JSONArray array = new JSONArray(FilesKt.readText(this.file, Charsets.UTF_8));
            List drops = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                drops.add(new DropEvent(object.getString("event"), object.getString("reason"), object.getInt("count")));
            }
            return drops;
        } catch (Exception e) {
            Log.e("Tracer", "Can't read drops", e);
            return CollectionsKt.emptyList();
        }
    }

    /** Records new drop events after the ones not yet sent. */
    public void report(List events) {
        synchronized (this.lock) {
            // Example: with Loaded [A], reporting [B] writes [A, B]. While the state is Sending,
            // unsent is empty, so only [B] is written.
            store(concat(unsent(), events));
        }
    }

    /** Puts back the drops of a failed upload, before any recorded since. */
    public void restore(List drops) {
        if (drops.isEmpty()) {
            return;
        }
        synchronized (this.lock) {
            // Example: the failed upload's [A] ahead of [C], recorded since, gives [A, C], and the
            // state becomes Loaded.
            store(concat(drops, unsent()));
            // The sending file is deleted only after the merged list has been written to the drop
            // file.
            this.sendingFile.delete();
        }
    }

    // The drops no upload has taken: an upload in flight owns those of Sending.
    private List unsent() {
        ReportState current = this.state;
        if (current instanceof Loaded) {
            return ((Loaded) current).items;
        }
        if (current instanceof Pending) {
            return readAll();
        }
        return CollectionsKt.emptyList();
    }

    private static List concat(List first, List second) {
        // Builds a new list, so neither input changes, including a Loaded state's own list.
        List all = new ArrayList(first);
        all.addAll(second);
        return all;
    }

    private void store(List drops) {
        JSONArray array = new JSONArray();
        for (Object item : drops) {
            DropEvent drop = (DropEvent) item;
            JSONObject object = new JSONObject();
            try {
                object.put("event", drop.event);
                object.put("reason", drop.reason);
                object.put("count", drop.count);
            } catch (Exception e) {
                // The checked JSONException is rethrown unchecked, so store, report and restore
                // declare no exceptions.
                throw new IllegalStateException(e);
            }
            array.put(object);
        }
        this.state = new Loaded(drops);
        FilesKt.writeText(this.file, array.toString(), Charsets.UTF_8);
    }
}
