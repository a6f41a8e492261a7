// Stand-in for skin-support-appcompat's delegate type as written androidx.appcompat.app.e_2: appcompat's own delegate.
package androidx.appcompat.app;

import android.app.Activity;

public class e_2 extends AppCompatDelegateImpl {
    e_2(Activity activity, AppCompatCallback callback) {
        super(activity, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        i.KEPT.values().remove(this);
    }
}
