package com.huawei.g3pluginjar;

public class PermissionHelperHolder {
    // 静态初始化器，由JVM来保证线程安全 (called "initialization on demand holder idiom")
    public static PermissionHelper helper = new PermissionHelper();
}
