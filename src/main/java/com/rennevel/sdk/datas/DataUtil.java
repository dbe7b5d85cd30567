/*
 * Keeps one lazily created shared instance; destoryDefault drops it, so the next getDefault call
 * builds a new one.
 */
package com.rennevel.sdk.datas;

public class DataUtil {
    private static DataUtil mSelf;

    public static synchronized DataUtil getDefault() {
        if (mSelf == null) {
            mSelf = new DataUtil();
        }
        return mSelf;
    }

    public static synchronized void destoryDefault() {
        if (mSelf != null) {
            mSelf = null;
        }
    }

}
