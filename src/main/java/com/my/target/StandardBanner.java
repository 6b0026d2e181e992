/*
 * A BaseBanner whose only addition is a static factory returning a new instance.
 */
package com.my.target;

import androidx.annotation.NonNull;

public class StandardBanner extends BaseBanner {

    /**
     * @return new StandardBanner object
     */
    @NonNull
    public static StandardBanner newBanner() {
        return new StandardBanner();
    }
}
