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
     * @param token
     * @param userId
     * @param shopId
     * @param couponId
     * @param page
     * @param type
     * @param rc
     */
    public void getPrivilegeRecord(String token, String userId, String shopId,
                                   String couponId, int page, String type,
                                   ResultCallback<Result<ModelPrivilegerecord>> rc) {
        new ModueCoupon(context).getPrivilegerecord(token, userId, shopId,
                couponId, page, type, rc);
    }
}
