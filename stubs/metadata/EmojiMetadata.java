// Stand-in for androidx.emoji2's MetadataRepo (served only as an AAR, kept off the class path
// here): the emoji typeface and the metadata read from its font file.
package metadata;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

public final class EmojiMetadata {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    /**
     * Keeps the buffer unparsed; MetadataRepo reads it into a metadata list and an emoji trie.
     */
    public EmojiMetadata(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
