/*
 * Creates payment orders by forwarding to a new ModulePay built on the stored context; only
 * createShopXfOrder checks its input.
 */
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
     * @param shopId
     * @param shopName
     * @param duration
     * @param totalFee
     * @param shopObj
     * @param rc
     */
    public void createShopXfOrder(String shopId, String shopName, String duration, String totalFee, String shopObj, final ResultCallback<Result<ModelOrder>> rc) {
        // If any of the five strings is null or empty, for example shopObj set to "", the method
        // returns without calling the callback, so the caller gets neither start nor failure.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopName) || TextUtils.isEmpty(shopObj) || TextUtils.isEmpty(totalFee) || TextUtils.isEmpty(duration)) {
            return;
        }

        // A null callback also ends the call with no request sent.
        if (null == rc) {
            return;
        }

        new ModulePay(context).createShopXfOrder(shopId, shopName, duration, totalFee, shopObj, rc);
    }

    /**
     * 生成优惠券扣款订单
     *
     * @param shopId
     * @param shopName
     * @param pid
     * @param pname
     * @param totalFee
     * @param couponObj
     * @param rc
     */
    public void createCouponOrder(String shopId, String shopName, String pid,
                                   String pname, String totalFee, String couponObj, final ResultCallback<Result<ModelOrder>> rc) {
        // No checks here: empty values and a null callback are passed to the module as they are.
        new ModulePay(context).createCouponOrder(shopId, shopName, pid, pname, totalFee, couponObj, rc);
    }

}
