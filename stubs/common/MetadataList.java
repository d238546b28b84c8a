// Stand-in for two androidx.emoji2 pieces that the app's code names alike (served only as an AAR,
// kept off the class path here): read is MetadataListReader.read, here keeping the font file's
// bytes without parsing the emoji table; an instance is EmojiCompat.MetadataRepoLoaderCallback,
// told of a finished load (onLoaded) or a failed one (onFailed).
package common;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

import metadata.EmojiMetadata;

public abstract class MetadataList {
    public static ByteBuffer read(MappedByteBuffer buffer) {
        return buffer.asReadOnlyBuffer();
    }

    public abstract void onLoaded(EmojiMetadata metadata);

    public abstract void onFailed(Throwable throwable);
}
