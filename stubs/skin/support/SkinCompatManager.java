// Stand-in for skin-support's skin.support.SkinCompatManager: holds the loaded skin name (built-in "<name>_<skin>" resources).
package skin.support;

public class SkinCompatManager {
    private static final SkinCompatManager INSTANCE = new SkinCompatManager();
    private String skin = "";

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    /** Loads a skin; only the built-in strategy (resource name suffix) exists here. */
    public void loadSkin(String name, int strategy) {
        // The strategy is ignored here; skin-support picks its skin loader by strategy.
        skin = name == null ? "" : name;
    }

    /** Restores the default skin. */
    public void restoreDefaultTheme() {
        skin = "";
    }

    /** The loaded skin's name, "" for the default. */
    public String skinName() {
        return skin;
    }
}
