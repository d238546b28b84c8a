// Stand-in for share_plus's Share (the Flutter plugin can't be had here; R8 name M1.e_2): the
// current activity (b), null while none is attached, and the application context (d).
package M1;

import android.app.Activity;
import android.content.Context;

public final class e_2 {
    public Activity b;
    public final Context d;

    public e_2(Context context, Activity activity) {
        this.d = context;
        this.b = activity;
    }
}
