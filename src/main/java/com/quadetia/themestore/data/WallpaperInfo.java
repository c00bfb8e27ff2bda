/*
 * A wallpaper entry: the shared fields plus the full image address and the default mark.
 */
package com.quadetia.themestore.data;

import org.json.JSONObject;

import java.io.File;

public class WallpaperInfo extends BaseInfo {
    /** The full image. */
    public String url;
    /** The saved image, once downloaded. */
    public File file;
    public boolean isDefault;

    /**
     * fromJson never sets file, so it starts null.
     */
    public static WallpaperInfo fromJson(JSONObject o) {
        WallpaperInfo info = new WallpaperInfo();
        info.readJson(o);
        info.url = o.optString("url");
        info.isDefault = o.optBoolean("isDefault");
        return info;
    }
}
