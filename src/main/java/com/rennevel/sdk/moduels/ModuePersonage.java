/*
 * Groups the requests behind the shop's own-account screens: feedback, shop profile edits and
 * details, prepaid and coupon purchase histories, marketing privileges and their QR codes, vehicle
 * in/out messages, shop base info, and logo upload. Most methods build a new Executer around an
 * LBClient for their nested Retrofit interface. They pass values to execute in the order of that
 * interface's parameters, and the reply comes back through a ResultCallback. Writes send
 * form-encoded string maps, and reads pass query values. Only uploadShopLogo takes another route,
 * through FileClient with an upload listener.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

import com.rennevel.lebobussiness.AppApplication;
import com.rennevel.sdk.Executer;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.FileClient;
import com.rennevel.sdk.clients.LBClient;
import com.rennevel.sdk.clients.base.UploadUtil;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.models.ModelBuyCouponHis;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.models.ModelShopxfInfo;
import com.rennevel.sdk.datas.results.base.Result;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 我 -- 模块
 */
public class ModuePersonage {

    /**
     * Set once in the constructor and used for every client built here, FileClient included.
     */
    Context mContext;

    public ModuePersonage(Context context) {
        mContext = context;
    }

    /**
     * 投诉和建议
     *
     * @param opinion  内容
     */
    public void opinion(String opinion, ResultCallback callback) {
        Executer executer = new Executer(new LBClient(mContext, opinionService.class), mContext, callback);
        HashMap<String, String> map = new HashMap();
        // The phone number is read from AppApplication rather than passed in, so getUserPhone must
        // return a non-null value here, because Retrofit rejects null form values. qq is always
        // sent as an empty string and type as a fixed literal.
        map.put("phoneno", AppApplication.getUserPhone());
        map.put("qq", "");
        map.put("content", opinion);
        map.put("type", "商家端");
        // Built from AppApplication.versionName, so a versionName of 2.1 is sent as Android V-2.1.
        map.put("version", "Android V-" + AppApplication.versionName);
        executer.execute(map);
    }

    public interface opinionService {
        @FormUrlEncoded
        @POST("vld/shop/opinion")
        Observable<Response<Result>> post(@FieldMap HashMap<String, String> map);
    }

    /**
     * 修改商家信息
     *
     * @param name：名称
     * @param phoneno：联系电话
     * @param email：邮箱
     * @param pwd：密码
     * @param id：id
     */
    public void updateShopInfo(String name, String phoneno, String email, String pwd, String id, ResultCallback callback) {
        Executer executer = new Executer(new LBClient(mContext, updateShopInfoService.class), mContext, callback);
        // All five fields, pwd included, go out in one form-encoded PUT. A null argument makes the
        // field map fail, so every one must be filled.
        HashMap<String, String> map = new HashMap();
        map.put("name", name);
        map.put("phoneno", phoneno);
        map.put("email", email);
        map.put("pwd", pwd);
        map.put("id", id);
        executer.execute(map);
    }

    public interface updateShopInfoService {
        @FormUrlEncoded
        @PUT("vld/shop/updateShopInfo")
        Observable<Response<Result>> put(@FieldMap HashMap<String, String> map);
    }

    /**
     * 商家信息详情
     *
     * @param shopid
     */
    public void getShopxfInfo(String shopid, ResultCallback callback) {
        // shopid is sent under the query name shopid.
        new Executer(new LBClient(mContext, ShopxfInfoService.class), mContext, callback).execute(shopid);
    }

    public interface ShopxfInfoService {
        /**
         * The reply parses into ModelShopxfInfo, whose nested ModelShopXfHis type is the one used
         * by getShopXfHis.
         */
        @GET("vld/shop/getShopxfInfo")
        Observable<Response<Result<ModelShopxfInfo>>> get(@Query("shopid") String shopid);
    }

    /**
     * 预缴记录
     *
     * @param shopid
     */
    public void getShopXfHis(String shopid, double start, String starttime, String endtime,
                             String paytool, ResultCallback callback) {
        // The start offset goes out as the startIndex query, not start. The double is boxed to
        // match the interface's Double parameter.
        new Executer(new LBClient(mContext, ShopXfHisService.class), mContext, callback).execute(
                shopid, start, starttime, endtime, paytool);
    }

    public interface ShopXfHisService {
        @GET("vld/shop/getShopXfHis")
        Observable<Response<Result<ModelShopxfInfo.ModelShopXfHis>>> get(@Query("shopid") String shopid,
                                                                  @Query("startIndex") Double start,
                                                                  @Query("starttime") String starttime,
                                                                  @Query("endtime") String endtime,
                                                                  @Query("paytool") String paytool);
    }

    /**
     * 营销管理特权的特权
     *
     * @param shopid 商家id
     * @param pid
     */
    public void getShopPrivsHttp(String shopid, String pid, ResultCallback callback) {
        // Both values are plain queries, and a null pid leaves pid out of the URL.
        new Executer(new LBClient(mContext, ShopPrivsHttpService.class), mContext, callback).execute(shopid, pid);
    }

    public interface ShopPrivsHttpService {
        @GET("vld/shop/getShopPrivs")
        Observable<Response<Result<ModelShopPrivs>>> get(@Query("shopid") String shopid,
                                                  @Query("pid") String pid);
    }

    /**
     * 上传营销活动
     *
     * @param privilegeid：特权id
     * @param privilegename：特权名称名称
     * @param expirenum：有效天数
     * @param expiredate：有效期
     * @param pid：平台id
     * @param pname;平台名称
     * @param shopid：商家id
     * @param privilegenum:
     */
    public void createPrivilegeQR(String privilegeid, String privilegename,
                                  String pid, String pname, String shopid, String expirenum,
                                  String expiredate, String privilegetype, String privilegenum, ResultCallback callback) {
        Executer executer = new Executer(new LBClient(mContext, createPrivilegeQRService.class), mContext, callback);
        // All nine fields are sent as strings, including the counts expirenum and privilegenum, so
        // the caller formats numbers before the call. Every value must be non-null.
        HashMap<String, String> map = new HashMap();
        map.put("privilegeid", privilegeid);
        map.put("privilegename", privilegename);
        map.put("pid", pid);
        map.put("pname", pname);
        map.put("shopid", shopid);
        map.put("expirenum", expirenum);
        map.put("expiredate", expiredate);
        map.put("privilegetype", privilegetype);
        map.put("privilegenum", privilegenum);
        executer.execute(map);
    }

    public interface createPrivilegeQRService {
        @FormUrlEncoded
        @POST("unvld/createPrivilegeQR")
        Observable<Response<Result<ModelShopPrivs.ModelQR>>> put(@FieldMap HashMap<String, String> map);
    }

    /**
     * 删除消息
     * @param ids "11234457676","2345234342","3476345234","7787634234"
     * @param callback
     */
    public void deletePmessageByIds(String ids, ResultCallback callback) {
        // ids travels as one query string, so the caller joins the ids before calling, as in the
        // Javadoc example. Retrofit URL-encodes the commas and quotes.
        new Executer(new LBClient(mContext, deletePmessageByIdsService.class), mContext, callback).execute(ids);
    }

    public interface deletePmessageByIdsService {
        @DELETE("vld/shop/deletePmessageByIds")
        Observable<Response<Result>> delete(@Query("ids") String ids);
    }

    /**
     * 车辆进出新消息
     *
     * @param shopid  shopid=5&typecode=1&start=0&limit=10
     */
    public void getPmessageByTypecode(String shopid, int typecode, double start, double limit, ResultCallback callback) {
        // typecode is boxed to Integer, and start and limit are boxed to Double. With Retrofit's
        // default string conversion, a limit of 10 goes out as 10.0, not as the 10 shown in the
        // Javadoc example.
        new Executer(new LBClient(mContext, PmessageByTypecodeService.class), mContext, callback).execute(shopid, typecode, start, limit);
    }

    public interface PmessageByTypecodeService {
        @GET("vld/shop/getPmessageByTypecode")
        Observable<Response<Result<MaseegeModel>>> get(@Query("shopid") String shopid,
                                                @Query("typecode") Integer typecode,
                                                @Query("start") Double start,
                                                @Query("limit") Double limit);
    }

    /**
     * @param shopid 商家id
     */
    public void getPmessageEnter(String shopid, ResultCallback callback) {
        // getPmessageEnter, getPmessageHaveNew and shop_baseinfo all take only shopid. They differ
        // in path and in which MaseegeModel nested type the reply is parsed into.
        new Executer(new LBClient(mContext, PmessageEnterService.class), mContext, callback).execute(shopid);
    }

    public interface PmessageEnterService {
        @GET("vld/shop/getPmessageEnter")
        Observable<Response<Result<MaseegeModel.PmessageEnter>>> get(@Query("shopid") String shopid);
    }

    /**
     * 获取新消息数量
     *
     * @param shopid:5
     */
    public void getPmessageHaveNew(String shopid, ResultCallback callback) {
        new Executer(new LBClient(mContext, PmessageHaveNewService.class), mContext, callback).execute(shopid);
    }

    public interface PmessageHaveNewService {
        @GET("vld/shop/getPmessageHaveNew")
        Observable<Response<Result<MaseegeModel.NewscountModel>>> get(@Query("shopid") String shopid);
    }

    /**
     * 店铺信息和店铺服务
     *
     * @param shopid:5 shopid=1
     */
    public void shop_baseinfo(String shopid, ResultCallback callback) {
        new Executer(new LBClient(mContext, shop_baseinfosService.class), mContext, callback).execute(shopid);
    }

    public interface shop_baseinfosService {
        @GET("vld/shop/shop_baseinfo")
        Observable<Response<Result<MaseegeModel.BaseinfoModel>>> get(@Query("shopid") String shopid);
    }

    /**
     * 上传商家logo
     *
     * @param shopid:1
     */
    public void uploadShopLogo(String url, File file, String shopid, UploadUtil.OnUploadProcessListener listener) {

        // The shop id is sent under the form key sid, not shopid. FileClient posts the file to the
        // caller-given url and reports through the upload listener instead of a ResultCallback.
        Map<String, String> params = new HashMap<>();
        params.put("sid", shopid);
        new FileClient(url, params, file, mContext, listener).execute();
    }

    /**
     * 购券记录
     *
     * @param shopid
     */
    public void getBuyCouponHis(String shopid, double start, String starttime, String endtime, String pid, ResultCallback callback) {
        // Values go to execute in the interface order shopid, start, pid, starttime, endtime,
        // which differs from this method's own parameter order. Change one order only together
        // with the other.
        new Executer(new LBClient(mContext, BuyCouponHisService.class), mContext, callback).execute(
                shopid, start, pid, starttime, endtime);
    }

    public interface BuyCouponHisService {
        /**
         * As in getShopXfHis, the offset is sent as startIndex; this endpoint sits under
         * vld/shop/pay.
         */
        @GET("vld/shop/pay/getBuyCouponHis")
        Observable<Response<Result<ModelBuyCouponHis>>> get(@Query("shopid") String shopid,
                                                     @Query("startIndex") Double start,
                                                     @Query("pid") String pid,
                                                     @Query("starttime") String starttime,
                                                     @Query("endtime") String endtime);
    }

}
