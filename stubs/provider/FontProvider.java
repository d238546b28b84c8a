// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig.FontProviderHelper (served only as an
// AAR, kept off the class path here): fetchFonts asks the downloadable-fonts provider for the emoji
// font. No such provider exists here, so the answer is "font not found" (1).
package provider;

import android.content.Context;

import fonts.FontRequestResult;

public class FontProvider {
    public FontRequestResult fetchFonts(Context context) {
        // Takes no FontRequest, unlike FontProviderHelper.fetchFonts(context, request).
        return new FontRequestResult(1, null);
    }
}
