/*
 * Stores the Android Context it is given and defines no requests.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

public class ModuelCtl {

    Context mContext;

    public ModuelCtl(Context context) {
        mContext = context;
    }

}
