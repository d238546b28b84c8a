// Stand-in for androidx.core's TypefaceCompatUtil.mmap (served only as an AAR, kept off the class
// path here): maps the font file behind the uri read-only, or gives null when it can't be opened.
package fileio;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class FontFileLoader {
    private FontFileLoader() {
    }

    /**
     * Takes no CancellationSignal, unlike TypefaceCompatUtil.mmap, so the open and map can't be
     * cancelled.
     */
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = in.getChannel();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
