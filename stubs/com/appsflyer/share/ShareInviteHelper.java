// Stand-in for AppsFlyer's invite helper (not served here): a link generator on the OneLink template
// URL that the "appsflyer.onelink" setting (a system property) gives.
package com.appsflyer.share;

import android.content.Context;

public final class ShareInviteHelper {
    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator(System.getProperty("appsflyer.onelink"));
    }
}
