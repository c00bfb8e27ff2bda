/*
 * Singleton that passes the "ringtones" local folder and list code 8100 to BaseManager's
 * loadLocalFiles, which reports to the given callback.
 */
package com.quadetia.themestore.manager;

/** The local ringtones (list 8100): the files of their folder beside the wallpapers. */
public class RingtoneManager extends BaseManager {
    private static RingtoneManager sInstance = null;

    public static RingtoneManager getInstance() {
        if (sInstance == null) {
            synchronized (RingtoneManager.class) {
                if (sInstance == null) {
                    sInstance = new RingtoneManager();
                }
            }
        }
        return sInstance;
    }

    public void loadLocalRingtones(ManagerCallback cb) {
        loadLocalFiles(getLocalFolder("ringtones"), 8100, cb);
    }
}
