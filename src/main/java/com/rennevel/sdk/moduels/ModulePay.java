/*
 * Creates payment orders for a shop: a top-up order and a coupon purchase order. Each method fills
 * a form map of string fields and builds a new Executer around an LBClient for its nested
 * interface and the stored context. It then posts the form, and both replies parse into
 * ModelOrder.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

import com.rennevel.sdk.Executer;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.LBClient;
import com.rennevel.sdk.datas.models.ModelOrder;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public class ModulePay {

    Context mContext;

    public ModulePay(Context context) {
        mContext = context;
    }

    /**
     * 创建商家充值订单
     */
    public void createShopXfOrder(String shopid, String shopname,String duration,
                                  String totalfee, String shopobj, ResultCallback callback) {

        Executer executer = new Executer(new LBClient(mContext, createShopXfOrderService.class), mContext, callback);

        // Amounts such as totalfee and duration arrive as strings, so formatting is the caller's
        // job. No value may be null in a @FieldMap.
        HashMap<String, String> map = new HashMap();
        map.put("shopid", shopid);
        map.put("shopname", shopname);
        map.put("duration", duration);
        map.put("totalfee", totalfee);
        map.put("shopobj", shopobj);
        executer.execute(map);
    }

    public interface createShopXfOrderService {
        @FormUrlEncoded
        @POST("vld/shop/createShopXfOrder")
        Observable<Response<Result<ModelOrder>>> post(@FieldMap HashMap<String, String> map);
    }

    /**
     * 创建请券订单
     */
    public void createCouponOrder(String shopid, String shopname, String pid, String pname,
                                  String totalfee, String couponobj, ResultCallback callback) {

        Executer executer = new Executer(new LBClient(mContext, createCouponOrderService.class), mContext, callback);

        // Shares shopid, shopname and totalfee with the top-up order and adds pid and pname. It
        // carries couponobj where the top-up order carries shopobj.
        HashMap<String, String> map = new HashMap();
        map.put("shopid", shopid);
        map.put("shopname", shopname);
        map.put("pid", pid);
        map.put("pname", pname);
        map.put("totalfee", totalfee);
        map.put("couponobj", couponobj);
        executer.execute(map);
    }

    public interface createCouponOrderService {
        /**
         * This endpoint sits under vld/shop/pay, unlike the top-up order, which sits under
         * vld/shop.
         */
        @FormUrlEncoded
        @POST("vld/shop/pay/createCouponOrder")
        Observable<Response<Result<ModelOrder>>> post(@FieldMap HashMap<String, String> map);
    }

}
