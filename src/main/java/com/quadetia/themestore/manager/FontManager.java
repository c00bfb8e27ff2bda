package com.quadetia.themestore.manager;

/** The local fonts (list 7100): the files of their folder beside the wallpapers. */
public class FontManager extends BaseManager {
    private static FontManager sInstance = null;

    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager();
                }
            }
        }
        return sInstance;
    }

    public void loadLocalFonts(ManagerCallback cb) {
        loadLocalFiles(getLocalFolder("fonts"), 7100, cb);
    }
}
