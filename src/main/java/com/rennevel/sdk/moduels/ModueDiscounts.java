/*
 * Wraps four shop-privilege requests for a vehicle: applying a shop's privileges in bulk, applying
 * a single-coupon day discount, reading a vehicle's privilege status, and reading its charge. Each
 * public method builds a new Executer around an LBClient for its own nested Retrofit interface, so
 * requests share no state beyond the context given at construction. The two writes send
 * form-encoded PUT bodies built as string maps, while the two reads pass plain query values to
 * execute.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

import com.rennevel.sdk.Executer;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.LBClient;
import com.rennevel.sdk.datas.models.StatusInfoModel;
import com.rennevel.sdk.datas.results.base.Result;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 *  道口远程交互
 */
public class ModueDiscounts {

    Context mContext;

    public ModueDiscounts(Context context) {
        mContext = context;
    }

    /**
     *  车辆使用商家特权
     * @param shopid：商家id
     * @param privmodid: 特权模式
     * @param vno：车牌号
     * @param pid：
     * @param callback
     */
    public void batchUseShopPrivs(String shopid, String privmodid,String vno, String pid, ResultCallback callback) {
        // The map keys must match the form field names the endpoint expects. Retrofit rejects a
        // null value in a @FieldMap, so shopid, privmodid, vno and pid must all be non-null.
        Executer executer = new Executer(new LBClient(mContext, batchUseShopPrivsService.class), mContext, callback);
        Map<String, String > map = new HashMap<>();
        map.put("shopid",shopid);
        map.put("privmodid",privmodid);
        map.put("vno",vno);
        map.put("pid",pid);
        executer.execute(map);
    }
    public interface batchUseShopPrivsService {
        @PUT("vld/shop/batchUseShopPrivs")
        @FormUrlEncoded
        Observable<Response<Result<StatusInfoModel.ShopPrivsModel>>> put(@FieldMap HashMap<String, String> map);
    }

    /**
     * 获取车辆商家特权使用状态信息
     * @param vno  车牌号
     * @param pid
     * @param callback
     */
    public void vehicleStatusInfo(String vno, String pid, ResultCallback callback) {
        // vno and pid are passed in the order of vehicleStatusInfoService.get, and a null pid
        // leaves that query parameter out.
        new Executer(new LBClient(mContext, vehicleStatusInfoService.class), mContext, callback).execute(vno, pid);
    }

    public interface vehicleStatusInfoService {
        @GET("vld/shop/vehicleStatusInfo")
        Observable<Response<Result<StatusInfoModel>>> get(@Query("vno") String vno,
                                                         @Query("pid") String pid);
    }

    /**
     * 查询收费
     * @param vid
     * @param callback
     */
    public void getCharging(String vid, ResultCallback callback) {
        // The parked car's record id is sent under the query name vid.
        new Executer(new LBClient(mContext, ChargingService.class), mContext, callback).execute(vid);
    }

    public interface ChargingService {
        /**
         * This path sits under vld/shop/pay, unlike the other three endpoints here, which sit
         * under vld/shop.
         */
        @GET("vld/shop/pay/getCharging")
        Observable<Response<Result<StatusInfoModel.costModel>>> get(@Query("vid") String vid);
    }


    /**
     *  车辆使用商家单券特权
     * @param shopid：商家id
     * @param accessid:
     * @param vno：车牌号
     * @param pid：
     * @param daydicount:折扣
     * @param callback
     */
    public void useShopPrivsForDayDicount(String shopid, String accessid,String vno, String pid,String daydicount, ResultCallback callback) {
        // Same form shape as batchUseShopPrivs, but with accessid in place of privmodid plus a
        // daydicount field. The reply is a Result with no model type, so no payload is parsed into
        // a model class.
        Executer executer = new Executer(new LBClient(mContext, useShopPrivsForDayDicountsService.class), mContext, callback);
        Map<String, String > map = new HashMap<>();
        map.put("shopid",shopid);
        map.put("accessid",accessid);
        map.put("vno",vno);
        map.put("pid",pid);
        map.put("daydicount",daydicount);
        executer.execute(map);
    }
    public interface useShopPrivsForDayDicountsService {
        @PUT("vld/shop/useShopPrivsForDayDicount")
        @FormUrlEncoded
        Observable<Response<Result>> put(@FieldMap HashMap<String, String> map);
    }

}
