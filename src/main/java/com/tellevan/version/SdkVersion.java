/*
 * Holds a fixed SDK version string and returns it through a static getter.
 */
package com.tellevan.version;

public class SdkVersion {
    private static String sdkVersion = "V20211015001";

    public static String getSdkVersion() {
        return sdkVersion;
    }
}
