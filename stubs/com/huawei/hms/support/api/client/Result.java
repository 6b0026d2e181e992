// Stand-in for Huawei's Result (com.huawei.hms.support.api.client), which is not served: the base
// of an HMS call's result.
package com.huawei.hms.support.api.client;

public abstract class Result {
}
