// Stand-in for the VK SDK's VKScope (com.vk.api.sdk.auth), which is not served: the access scopes.
package com.vk.api.sdk.auth;

public enum VKScope {
    NOTIFY, FRIENDS, PHOTOS, AUDIO, VIDEO, STORIES, PAGES, STATUS, NOTES, MESSAGES, WALL, ADS, OFFLINE, DOCS, GROUPS,
    NOTIFICATIONS, STATS, EMAIL, MARKET
}
