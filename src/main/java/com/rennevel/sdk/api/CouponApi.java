/*
 * Forwards the coupon-use record query to a new ModueCoupon built on the stored context, passing
 * every filter and the callback unchanged.
 */
package com.rennevel.sdk.api;

import android.content.Context;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelPrivilegerecord;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.moduels.ModueCoupon;

public class CouponApi {
    Context context;

    public CouponApi(Context context) {
        this.context = context;
    }

    /**
     * 用券记录
     *
     * @param shopId
     * @param startTime
     * @param endTime
     * @param prid
     * @param start
     * @param pid
     * @param rc
     */
    public void getPrivilegeRecord(String shopId, String startTime, String endTime,
                                   String prid, int start, String pid,
                                   ResultCallback<Result<ModelPrivilegerecord>> rc) {
        // No arguments are checked here, so empty or null values go straight to the module.
        new ModueCoupon(context).getPrivilegerecord(shopId, startTime, endTime,
                prid, start, pid, rc);
    }
}
