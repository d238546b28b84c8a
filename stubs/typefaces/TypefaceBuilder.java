// Stand-in for androidx.core's TypefaceCompat.createFromFontInfo (served only as an AAR, kept off
// the class path here): builds the typeface from the font file of the first usable result, or null
// when there is none.
package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontRequestResult;

import java.io.File;

public final class TypefaceBuilder {
    private TypefaceBuilder() {
    }

    public static Typeface build(Context context, FontRequestResult[] fonts, int style) {
        for (FontRequestResult font : fonts) {
            if (font.resultCode == 0 && font.uri != null && font.uri.getPath() != null) {
                // Treats the uri's path as a local file; TypefaceCompat opens the uri through the
                // content resolver.
                File file = new File(font.uri.getPath());
                if (file.isFile()) {
                    return Typeface.create(Typeface.createFromFile(file), style);
                }
            }
        }
        return null;
    }
}
