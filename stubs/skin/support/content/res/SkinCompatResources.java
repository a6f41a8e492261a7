// Stand-in for skin-support's skin.support.content.res.SkinCompatResources: resource lookups that follow the loaded skin.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {
    /** The "<name>_<skin>" twin of id when a skin is loaded and the app has one, else id. */
    private static int skinned(Context context, int id) {
        String skin = SkinCompatManager.getInstance().skinName();
        if (skin.isEmpty()) return id;
        Resources r = context.getResources();
        int twin = r.getIdentifier(r.getResourceEntryName(id) + "_" + skin, r.getResourceTypeName(id), r.getResourcePackageName(id));
        return twin != 0 ? twin : id;
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, skinned(context, id));
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, skinned(context, id));
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, skinned(context, id));
    }
}
