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
     * @param token
     * @param rc
     */
    public void getCharging2(String token, ResultCallback<Result<StatusInfoModel.costModel>> rc){
        new ModueDiscounts(context).getCharging(token, rc);
    }

    /**
     * 车辆信息查询接口
     * @param token		用户认证标识
     * @param carNo			车牌号
     * @param resultCallBack
     */
    public void getVehicleStatusInfo(String token,String carNo,ResultCallback<Result<StatusInfoModel>> resultCallBack){
        new ModueDiscounts(context).vehicleStatusInfo(token, carNo, resultCallBack);
    }

    /**
     * 查询可用的优惠券和储值卡
     * @param token
     * @param userId
     * @param shopId
     * @param actions
     * @param callBack
     */
    public void batchUseShopPrivs2(String token,String userId,
                                                    String shopId,String actions,
                                                    ResultCallback<Result<StatusInfoModel.ShopPrivsModel>> callBack){
        new ModueDiscounts(context).batchUseShopPrivs(token, userId, shopId, actions, callBack);
    }

    public void useShopPrivsForDayDiscount(String token,String userId,
                                           String shopId,String actions,
                                           String pid,ResultCallback<Result> callBack){
        new ModueDiscounts(context).useShopPrivsForDayDicount(token, userId, shopId, actions, pid, callBack);

    }
}
