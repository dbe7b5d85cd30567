/*
 * Gives discount and vehicle queries one entry point; each method builds a new ModueDiscounts on
 * the stored context and forwards its arguments and callback unchanged, with no checks of its own.
 */
package com.rennevel.sdk.api;

import android.content.Context;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.moduels.ModueDiscounts;

public class DiscountApi {
    Context context;
    public DiscountApi(Context context) {
        this.context=context;
    }

    /**
     * 充值优惠接口
     * @param vid
     * @param rc
     */
    public void getCharging(String vid, ResultCallback<Result<StatusInfoModel.costModel>> rc){
        // The callback is typed to StatusInfoModel.costModel, so the module must return that
        // model.
        new ModueDiscounts(context).getCharging(vid, rc);
    }

    /**
     * 车辆信息查询接口
     * @param carNo		车牌号
     * @param pid
     * @param resultCallBack
     */
    public void getVehicleStatusInfo(String carNo,String pid,ResultCallback<Result<StatusInfoModel>> resultCallBack){
        // carNo is passed on as given; no format check happens here.
        new ModueDiscounts(context).vehicleStatusInfo(carNo, pid, resultCallBack);
    }

    /**
     * 查询可用的优惠券和储值卡
     * @param shopId
     * @param privmodid
     * @param vno
     * @param pid
     * @param callBack
     */
    public void batchUseShopPrivs(String shopId,String privmodid,
                                                    String vno,String pid,
                                                    ResultCallback<Result<StatusInfoModel.ShopPrivsModel>> callBack){
        // Arguments keep their order: shopId, privmodid, vno, pid.
        new ModueDiscounts(context).batchUseShopPrivs(shopId, privmodid, vno, pid, callBack);
    }

    public void useShopPrivsForDayDiscount(String shopId,String accessId,
                                           String vno,String pid,
                                           String dayDiscount,ResultCallback<Result> callBack){
        // The callback takes a plain Result, so no typed model comes back for this call.
        new ModueDiscounts(context).useShopPrivsForDayDicount(shopId, accessId, vno, pid, dayDiscount, callBack);

    }
}
