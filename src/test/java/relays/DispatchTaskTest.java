/*
 * Runs DispatchTask with each kind number against a payload and checks the side effect: a callback
 * reached, a queue drained, an emoji font loaded, a lifecycle state changed or a pending runnable
 * cleared.
 */
package relays;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;
import androidx.lifecycle.H_2;
import androidx.lifecycle.Lifecycle.State;
import app.runtime.DispatchTask;
import common.MetadataList;
import dispatch.RunnableHolder;
import fonts.FontRequestResult;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.robolectric.*;
import provider.FontProvider;
import serial.SerialExecutor;

public class DispatchTaskTest extends RelayTest {
    private void run(int kind, Object payload) {
        new DispatchTask(kind, payload).run();
    }

    @Test
    public void simpleKinds() {
        run(3, (handles.Releasable) () -> got.add(3));
        // Kinds 4 and 5 both report through the Selector's second slot, each with its own new
        // LaunchException, as the later assertion checks.
        Selector sel = new Selector(null, got::add);
        run(4, sel);
        run(5, sel);
        run(9, (dispatch.EventDispatcher) () -> got.add(9));
        operations.OperationResult op = new operations.OperationResult() { };
        // The two-argument constructor delivers op to the callback directly.
        new DispatchTask(got::add, op).run();
        run(11, (io.flutter.plugin.platform.j_2) got::add);
        FlutterJNI jni = new FlutterJNI();
        run(13, new plugin.PluginHost(new FlutterLoader(jni)));
        run(99, (fonts.Destroyable) got::add);
        // After op, kinds 11, 13 and 99 add only a single false between them.
        assertEquals(List.of(3, got.get(1), got.get(2), 9, op, false), got);
        assertTrue(got.get(1) instanceof failures.LaunchException && got.get(2) != got.get(1));
        // Kind 13 prefetches the default font manager on the engine's FlutterJNI.
        assertTrue(jni.isDefaultFontManagerPrefetched());
    }

    @Test
    public void serialDrainOneAtATime() {
        List<Runnable> posted = new ArrayList<>();
        SerialExecutor serial = new SerialExecutor(posted::add);
        serial.queue.add(() -> { throw new IllegalStateException(); });
        serial.queue.add(() -> got.add(2));
        // The first queued task throws, and the exception escapes run.
        assertThrows(IllegalStateException.class, () -> run(12, serial));
        serial.active.set(true);
        run(12, serial);
        serial.active.set(false);
        // Across both runs exactly one runnable is posted, and running it executes the remaining
        // queued task that adds 2.
        assertEquals(1, posted.size());
        posted.get(0).run();
        assertEquals(List.of(2), got);
    }

    @Test
    public void emojiLoadSuccessAndFailure() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File font = File.createTempFile("emoji", ".ttf");
        // The file holds two bytes, so element 1 of the loaded metadata is 7.
        Files.write(font.toPath(), new byte[]{0, 7});
        MetadataList cb = new MetadataList() {
            public void onLoaded(metadata.EmojiMetadata loaded) { got.add(loaded.metadata.get(1)); }
            public void onFailed(Throwable failure) { got.add(failure.getMessage()); }
        };
        run(7, new emoji.FontMetadataLoader(ctx, new FontProvider() {
            public FontRequestResult fetchFonts(Context c) { return new FontRequestResult(0, Uri.fromFile(font)); }
        }, cb));
        // The default FontProvider's result makes the load fail with status 1 in the message.
        run(7, new emoji.FontMetadataLoader(ctx, new FontProvider(), cb));
        assertEquals(List.of((byte) 7, "fetchFonts result is not OK. (1)"), got);
    }

    @Test
    public void lifecyclePauseStopRule() {
        H_2 owner = new H_2();
        owner.f.setCurrentState(State.RESUMED);
        owner.b = 1;
        owner.c = false;
        // With b at 1 the state stays RESUMED; with b at 0 and c false it drops to CREATED.
        run(6, owner);
        assertSame(State.RESUMED, owner.f.getCurrentState());
        owner.b = 0;
        run(6, owner);
        assertSame(State.CREATED, owner.f.getCurrentState());
    }

    @Test
    public void pendingClearedAfterReturn() {
        RunnableHolder h = new RunnableHolder(() -> { throw new IllegalStateException(); });
        // If the runnable throws, pendingRunnable is left set.
        assertThrows(IllegalStateException.class, () -> run(8, h));
        assertNotNull(h.pendingRunnable);
        h.pendingRunnable = () -> got.add(h.pendingRunnable);
        run(8, h);
        // While running, the runnable still sees itself in pendingRunnable; the field is cleared
        // only after it returns.
        assertNotNull(got.get(0));
        assertNull(h.pendingRunnable);
    }
}
