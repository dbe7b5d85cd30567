/*
 * Queries a shop's coupon consumption records over a time range. getPrivilegerecord builds a fresh
 * Executer around an LBClient made from PrivilegerecordService and the stored context, then hands
 * the query values to execute. The reply reaches the caller through the ResultCallback as a Result
 * of ModelPrivilegerecord.
 */
package com.rennevel.sdk.moduels;

import android.content.Context;

import com.rennevel.sdk.Executer;
import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.LBClient;
import com.rennevel.sdk.datas.models.ModelPrivilegerecord;
import com.rennevel.sdk.datas.results.base.Result;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class ModueCoupon {

    Context mContext;

    public ModueCoupon(Context context) {
        mContext = context;
    }

    /**
     * 券消费数查询
     *
     * @param tsubjid
     * @param prid
     * @param pid
     * @param callback
     */
    public void getPrivilegerecord(String tsubjid, String starttime, String endtime, String prid, int start, String pid,
                                   ResultCallback callback) {
        // The values go to execute in the same order as the parameters of
        // PrivilegerecordService.get. The int start is boxed to the Integer start query, and a
        // null string argument leaves that query parameter out of the URL.
        new Executer(new LBClient(mContext, PrivilegerecordService.class), mContext, callback).execute(tsubjid, starttime, endtime, prid, start, pid);
    }

    public interface PrivilegerecordService {
        @GET("vld/shop/getPrivilegerecord")
        Observable<Response<Result<ModelPrivilegerecord>>> get(@Query("tsubjid") String tsubjid,
                                                               @Query("starttime") String starttime,
                                                               @Query("endtime") String endtime,
                                                               @Query("prid") String prid,
                                                               @Query("start") Integer start,
                                                               @Query("pid") String pid);
    }
}
