// Stand-in for Huawei's open device id API (not served here). Its client reports that the
// service is absent, so the library falls back to its own device id.
package com.huawei.hms.opendevice;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.api.opendevice.OdidResult;

public final class OpenDevice {

    public static final class OpenDeviceClient {
        public Task<OdidResult> getOdid() {
            return Task.failed(new IllegalStateException("Huawei Mobile Services are not available"));
        }
    }

    public static OpenDeviceClient getOpenDeviceClient(Context context) {
        return new OpenDeviceClient();
    }
}
