// Stand-in for androidx.core's FontsContractCompat.FontInfo (served only as an AAR, kept off the
// class path here): a font provider's result code (0 OK, 1 not found, 2 unavailable, 3 malformed
// query) and the font file's uri.
package fonts;

import android.net.Uri;

public final class FontRequestResult {
    public final int resultCode;
    public final Uri uri;

    /**
     * FontInfo also carries ttc index, weight and italic; here only code and uri.
     */
    public FontRequestResult(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}
