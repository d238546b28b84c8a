// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontRequestMetadataLoader (served only
// as an AAR, kept off the class path here): the lock, the waiting callback, the font provider and
// context; fetchFonts asks the provider, cleanUp drops the callback once the load is over.
package emoji;

import android.content.Context;

import common.MetadataList;

import fonts.FontRequestResult;

import provider.FontProvider;

public final class FontMetadataLoader {
    public final Object lock = new Object();
    public MetadataList callback;
    public final FontProvider fontProvider;
    public final Context context;

    public FontMetadataLoader(Context context, FontProvider fontProvider, MetadataList callback) {
        this.context = context;
        this.fontProvider = fontProvider;
        this.callback = callback;
    }

    public FontRequestResult fetchFonts() {
        return fontProvider.fetchFonts(context);
    }

    public void cleanUp() {
        synchronized (lock) {
            callback = null;
        }
    }
}
