// Stand-in for skin-support-appcompat's androidx.appcompat.app.SkinAppCompatDelegateImpl: appcompat's own delegate, one per activity.
package androidx.appcompat.app;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class SkinAppCompatDelegateImpl extends AppCompatDelegateImpl {
    private static final Map<Activity, SkinAppCompatDelegateImpl> KEPT = new WeakHashMap<>();

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        SkinAppCompatDelegateImpl delegate = KEPT.get(activity);
        if (delegate == null) {
            delegate = new SkinAppCompatDelegateImpl(activity, callback);
            KEPT.put(activity, delegate);
        }
        return delegate;
    }

    SkinAppCompatDelegateImpl(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KEPT.values().remove(this);
    }
}
