package com.quadetia.themestore.view;

/**
 * The wallpaper home list's base: the same list, wait view and paging as BaseListLoadingFragment.
 */
public abstract class BaseListLoadingFragmentWall extends BaseListLoadingFragment {
}
