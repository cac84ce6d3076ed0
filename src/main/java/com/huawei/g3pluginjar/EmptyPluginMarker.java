/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.huawei.g3pluginjar;

class EmptyPluginMarker {
}
