// Stand-in for Huawei's open device id result (not served here).
package com.huawei.hms.support.api.opendevice;

public class OdidResult {
    private final String id;

    private OdidResult(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
