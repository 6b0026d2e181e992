package com.my.target;

/**
 * Something that holds loaded banners.
 */
public abstract class BannerContainer {

    public abstract int getBannerCount();
}
