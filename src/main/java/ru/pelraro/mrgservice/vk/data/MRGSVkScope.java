/*
 * Enumerates the VK access scopes this library knows. Each one ties the lowercase scope name used
 * in stored lists to the SDK's VKScope constant and to a bit in the permissions mask.
 * Utility.toVkScopes looks scopes up by scopeName, and UpdatePermissions tests each scopeMask
 * against a mask returned by VK.
 */
package ru.pelraro.mrgservice.vk.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.vk.api.sdk.auth.VKScope;

/**
 * Access levels for vk api enums
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum MRGSVkScope {
    /**
     * Every scopeMask is a single power-of-two bit, so a mask of 0x06 selects FRIENDS and PHOTOS
     * and no other constant.
     */
    NOTIFY("notify", VKScope.NOTIFY, 0x01),
    FRIENDS("friends", VKScope.FRIENDS, 0x02),
    PHOTOS("photos", VKScope.PHOTOS, 0x04),
    AUDIO("audio", VKScope.AUDIO, 0x08),
    VIDEO("video", VKScope.VIDEO, 0x10),
    STORIES("stories", VKScope.STORIES, 0x40),
    PAGES("pages", VKScope.PAGES, 0x80),
    STATUS("status", VKScope.STATUS, 0x400),
    NOTES("notes", VKScope.NOTES, 0x800),
    MESSAGES("messages", VKScope.MESSAGES, 0x1000),
    WALL("wall", VKScope.WALL, 0x2000),
    ADS("ads", VKScope.ADS, 0x8000),
    OFFLINE("offline", VKScope.OFFLINE, 0x10000),
    DOCS("docs", VKScope.DOCS, 0x20000),
    GROUPS("groups", VKScope.GROUPS, 0x40000),
    NOTIFICATIONS("notifications", VKScope.NOTIFICATIONS, 0x80000),
    STATS("stats", VKScope.STATS, 0x100000),
    EMAIL("email", VKScope.EMAIL, 0x400000),
    MARKET("market", VKScope.MARKET, 0x8000000);

    public final String scopeName;

    public final VKScope vkScope;
    public final int scopeMask;

    MRGSVkScope(@NonNull final String scopeName,
                @NonNull final VKScope vkScope,
                final int scopeMask) {
        this.scopeName = scopeName;
        this.vkScope = vkScope;
        this.scopeMask = scopeMask;
    }
}
