// Stand-in for skin-support-appcompat's delegate factory as written androidx.appcompat.app.i: one delegate per activity.
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class i {
    static final Map<Activity, e_2> KEPT = new WeakHashMap<>();

    public static e_2 Q0(Activity activity, AppCompatCallback callback) {
        e_2 delegate = KEPT.get(activity);
        if (delegate == null) {
            delegate = new e_2(activity, callback);
            KEPT.put(activity, delegate);
        }
        return delegate;
    }
}
