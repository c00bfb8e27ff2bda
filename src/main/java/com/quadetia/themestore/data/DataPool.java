package com.quadetia.themestore.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's lists, by type code: 200 online themes, 100 local themes, 1300 online wallpapers,
 * 1100 local wallpapers, 3000 banners, 3200 albums, 3500 the detail-page ad, 7100 local fonts,
 * 8100 local ringtones; 40 is the models list. Lists are changed on the main thread only.
 */
public class DataPool {
    private static DataPool sInstance = null;
    private HashMap<Integer, ArrayList> mLists = new HashMap<Integer, ArrayList>();
    private ArrayList<ResourceModel> mModels = new ArrayList<ResourceModel>();
    private ArrayList<DataObserver> mObservers = new ArrayList<DataObserver>();

    public interface DataObserver {
        void onChanged(int type);
    }

    public static DataPool getInstance() {
        if (sInstance == null) {
            synchronized (DataPool.class) {
                if (sInstance == null) {
                    sInstance = new DataPool();
                }
            }
        }
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    private <T> ArrayList<T> getList(int type) {
        ArrayList<T> list = mLists.get(type);
        if (list == null) {
            list = new ArrayList<T>();
            mLists.put(type, list);
        }
        return list;
    }

    public ArrayList<ThemeInfo> getThemeInfos(int type) {
        return getList(type);
    }

    public ArrayList<WallpaperInfo> getWallpaperInfos(int type) {
        return getList(type);
    }

    /** The lists that have no class of their own, local fonts and ringtones. */
    public ArrayList<BaseInfo> getBaseInfos(int type) {
        return getList(type);
    }

    /** Null until the type's list is first filled: the home list's top row reads that as not loaded. */
    @SuppressWarnings("unchecked")
    public ArrayList<Banner> getBanners(int type) {
        return mLists.get(type);
    }

    public void addBanner(int type, Banner banner) {
        getList(type).add(banner);
    }

    public void clearBanners(int type) {
        getList(type).clear();
    }

    public ArrayList<ResourceModel> getModels() {
        return mModels;
    }

    public void registerDataObserver(DataObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterDataObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyChanged(int type) {
        for (DataObserver o : new ArrayList<DataObserver>(mObservers)) {
            o.onChanged(type);
        }
    }
}
