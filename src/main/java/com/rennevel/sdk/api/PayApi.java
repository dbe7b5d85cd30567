package com.rennevel.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.ModelOrder;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.moduels.ModulePay;

public class PayApi {


    Context context;

    public PayApi(Context context) {
        super();
        this.context = context;
    }

    /**
     * 生成支付订单
     *
     * @param token
     * @param userId
     * @param sid
     * @param price
     * @param type
     * @param rc
     */
    public void createShopXfOrder2(String token, String userId, String sid, String price, String type, final ResultCallback<Result<ModelOrder>> rc) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(price) || TextUtils.isEmpty(sid)) {
            return;
        }

        if (null == rc) {
            return;
        }

        new ModulePay(context).createShopXfOrder(token, userId, sid, price, type, rc);
    }

    /**
     * 生成优惠券扣款订单
     *
     * @param token
     * @param userId
     * @param sid
     * @param couponId
     * @param price
     * @param type
     * @param rc
     */
    public void createCouponOrder2(String token, String userId, String sid,
                                   String couponId, String price, String type, final ResultCallback<Result<ModelOrder>> rc) {
        new ModulePay(context).createCouponOrder(token, userId, sid, couponId, price, type, rc);
    }

}
