/*
 * A callback with one method that receives the Typeface a font load produced.
 */
package fonts;

import android.graphics.Typeface;

/**
 * Takes the typeface a font load produced.
 */
public interface Destroyable {
    void apply(Typeface typeface);
}
