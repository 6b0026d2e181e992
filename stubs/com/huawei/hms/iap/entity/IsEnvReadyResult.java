// Stand-in for Huawei's IsEnvReadyResult (com.huawei.hms.iap.entity), which is not served: the
// answer of the environment check.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
