/*
 * Groups the merchant calls for records, messages, privileges, profile edits and logo upload
 * behind one class; each method builds a new ModuePersonage on the stored context and forwards its
 * arguments and callback, with no checks of its own. Results come back through ResultCallback,
 * except the logo upload, which reports through an UploadUtil.OnUploadProcessListener.
 */
package com.rennevel.sdk.api;

import android.content.Context;

import com.rennevel.sdk.callback.ResultCallback;
import com.rennevel.sdk.clients.base.UploadUtil;
import com.rennevel.sdk.datas.models.MaseegeModel;
import com.rennevel.sdk.datas.models.ModelBuyCouponHis;
import com.rennevel.sdk.datas.models.ModelShopPrivs;
import com.rennevel.sdk.datas.models.ModelShopxfInfo;
import com.rennevel.sdk.datas.results.base.Result;
import com.rennevel.sdk.moduels.ModuePersonage;
import com.rennevel.sdk.others.LogTool;

import java.io.File;

public class PersonageApi {

    Context context;

    public PersonageApi(Context context) {
        super();
        this.context = context;
    }

    /**
     * 获取商户充值记录
     *
     * @param shopId
     * @param start
     * @param startTime
     * @param endTime
     * @param payTool
     * @param rc
     */
    public void getShopXfHis(String shopId, double start, String startTime, String endTime, String payTool, ResultCallback<Result<ModelShopxfInfo.ModelShopXfHis>> rc) {
        // start is a double and is passed on as given, together with the time range and the
        // payTool filter.
        new ModuePersonage(context).getShopXfHis(shopId, start, startTime, endTime, payTool, rc);
    }

    /**
     * 获取消息(通过类别)
     *
     * @param shopId
     * @param typecode
     * @param start
     * @param limit
     * @param rc
     */
    public void getPmessageByTypecode(String shopId, int typecode, double start, double limit, ResultCallback<Result<MaseegeModel>> rc) {
        // start and limit are doubles and reach the module unconverted.
        new ModuePersonage(context).getPmessageByTypecode(shopId, typecode, start, limit, rc);
    }

    /**
     * 查询优惠券和消费券余额
     *
     * @param shopId
     * @param pid
     * @param rc
     */
    public void getShopPrivs(String shopId, String pid, ResultCallback<Result<ModelShopPrivs>> rc) {
        // Forwards to getShopPrivsHttp, keeping the shopId and pid order.
        new ModuePersonage(context).getShopPrivsHttp(shopId, pid, rc);
    }

    /**
     * 意见反馈
     * @param content
     * @param rc
     */
    public void submitOpinion(String content, ResultCallback<Result> rc) {
        // The callback takes a plain Result rather than a typed model.
        new ModuePersonage(context).opinion(content, rc);
    }

    /**
     * 上传商户logo
     *
     * @param url
     * @param logo
     * @param shopId
     * @param listener
     */
    public void uploadShopLogo(String url, File logo, String shopId, UploadUtil.OnUploadProcessListener listener) {
        // The target url is given by the caller rather than fixed here, and progress and outcome
        // go to the upload listener instead of a ResultCallback.
        new ModuePersonage(context).uploadShopLogo(url, logo, shopId, listener);
    }

    /**
     * 修改商户信息
     * ['name','phoneno','email','pwd','id']
     *
     * @param name
     * @param phoneno
     * @param email
     * @param pwd
     * @param id
     * @param rc
     */
    public void updateShopInfo(String name, String phoneno, String email, String pwd, String id, ResultCallback<Result> rc) {
        // All five fields, the password included, are forwarded as they are; empty values are not
        // filtered out here.
        new ModuePersonage(context).updateShopInfo(name, phoneno, email, pwd, id, rc);
    }

    /**
     * 创建免密优惠码 消费码,扣款码
     *
     * @param privilegeId
     * @param privilegeName
     * @param pid
     * @param pname
     * @param shopId    商户id
     * @param expireNum
     * @param expireDate
     * @param privilegeType
     * @param privilegeNum
     * @param rc
     */
    public void createPrivilegeQR(String privilegeId, String privilegeName, String pid, String pname, String shopId, String expireNum,
                                  String expireDate, String privilegeType, String privilegeNum, ResultCallback<Result<ModelShopPrivs.ModelQR>> rc) {
        ModuePersonage moudle = new ModuePersonage(context);
        // The log line joins the first seven arguments with dashes and ends with a dash;
        // privilegeType and privilegeNum are not logged.
        LogTool.info("bannerManager", privilegeId + "-" + privilegeName +
                "-" + pid + "-" + pname + "-" + shopId + "-" + expireNum + "-" + expireDate + "-");
        // All nine values and the callback go to the module in the declared order.
        moudle.createPrivilegeQR(privilegeId, privilegeName, pid, pname, shopId, expireNum, expireDate, privilegeType, privilegeNum, rc);
    }

    /**
     * 获取优惠券购买记录
     *
     * @param shopId
     * @param start
     * @param startTime
     * @param endTime
     * @param pid
     * @param rc
     */
    public void getBuyCouponHis(String shopId, double start, String startTime, String endTime, String pid, final ResultCallback<Result<ModelBuyCouponHis>> rc) {
        // Same shape as getShopXfHis: a double start, a time range and a pid filter.
        new ModuePersonage(context).getBuyCouponHis(shopId, start, startTime, endTime, pid, rc);
    }

    /**
     * 获取商家充值信息
     *
     * @param shopId
     * @param rc
     */
    public void getShopxfInfo(String shopId, final ResultCallback<Result<ModelShopxfInfo>> rc) {
        // Only the shop id is sent; the callback is typed to ModelShopxfInfo.
        new ModuePersonage(context).getShopxfInfo(shopId, rc);
    }

    /**
     * 查询未读消息条数
     *
     * @param shopId
     * @param rc
     */
    public void getPmessageHaveNew(String shopId, ResultCallback<Result<MaseegeModel.NewscountModel>> rc) {
        // The count arrives as a MaseegeModel.NewscountModel.
        new ModuePersonage(context).getPmessageHaveNew(shopId, rc);
    }


    /**
     * 首页个人消息
     *
     * @param shopId
     * @param rc
     */
    public void getPmessageEnter(String shopId, ResultCallback<Result<MaseegeModel.PmessageEnter>> rc) {
        new ModuePersonage(context).getPmessageEnter(shopId, rc);
    }

    /**
     * 删除消息
     *
     * @param ids
     * @param rc
     */
    public void deletePmessageByIds(String ids, ResultCallback<Result> rc) {
        // Several ids travel as one string; how they are separated is left to the caller and the
        // module.
        new ModuePersonage(context).deletePmessageByIds(ids, rc);
    }

    /**
     * 获取商户基本信息
     *
     * @param shopId
     * @param rc
     */
    public void getShopBaseInfo(String shopId, ResultCallback<Result<MaseegeModel.BaseinfoModel>> rc) {
        // Forwards to shop_baseinfo; the answer is typed as MaseegeModel.BaseinfoModel.
        new ModuePersonage(context).shop_baseinfo(shopId, rc);
    }
}
