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
     * @param token
     * @param page
     * @param shopId
     * @param start
     * @param end
     * @param rc
     */
    public void getShopXfHis2(String token, double page, String shopId, String start, String end, ResultCallback<Result<ModelShopxfInfo.ModelShopXfHis>> rc) {
        new ModuePersonage(context).getShopXfHis(token, page, shopId, start, end, rc);
    }

    /**
     * 获取消息(通过类别)
     *
     * @param token
     * @param typecode
     * @param latitude
     * @param longitude
     * @param rc
     */
    public void getPmessageByTypecode2(String token, int typecode, double latitude, double longitude, ResultCallback<Result<MaseegeModel>> rc) {
        new ModuePersonage(context).getPmessageByTypecode(token, typecode, latitude, longitude, rc);
    }

    /**
     * 查询优惠券和消费券余额
     *
     * @param token
     * @param shopId
     * @param rc
     */
    public void getShopPrivs(String token, String shopId, ResultCallback<Result<ModelShopPrivs>> rc) {
        new ModuePersonage(context).getShopPrivsHttp(token, shopId, rc);
    }

    /**
     * 意见反馈
     * @param content
     * @param rc
     */
    public void submitOpinion(String content, ResultCallback<Result> rc) {
        new ModuePersonage(context).opinion(content, rc);
    }

    /**
     * 上传商户logo
     *
     * @param token
     * @param logo
     * @param shopId
     * @param listener
     */
    public void uploadShopLogo2(String token, File logo, String shopId, UploadUtil.OnUploadProcessListener listener) {
        new ModuePersonage(context).uploadShopLogo(token, logo, shopId, listener);
    }

    /**
     * 修改商户信息
     * ['token','user_id','sname','full_address','contact_tel'=>]
     *
     * @param token
     * @param userId
     * @param sname
     * @param fullAddress
     * @param contactTel
     * @param rc
     */
    public void updateShopInfo2(String token, String userId, String sname, String fullAddress, String contactTel, ResultCallback<Result> rc) {
        new ModuePersonage(context).updateShopInfo(token, userId, sname, fullAddress, contactTel, rc);
    }

    /**
     * 创建免密优惠码 消费码,扣款码
     *
     * @param token
     * @param shopId    商户id
     * @param type
     * @param printType
     * @param price     金额
     * @param phone     用户手机号
     * @param xftype
     * @param discount
     * @param desemail
     * @param rc
     */
    public void createPrivilegeQR(String token, String shopId, String type, String printType, String price, String phone,
                                  String xftype, String discount, String desemail, ResultCallback<Result<ModelShopPrivs.ModelQR>> rc) {
        ModuePersonage moudle = new ModuePersonage(context);
        LogTool.info("bannerManager", token + "-" + shopId +
                "-" + type + "-" + printType + "-" + price + "-" + phone + "-" + xftype + "-");
        moudle.createPrivilegeQR(token, shopId, type, printType, price, phone, xftype, discount, desemail, rc);
    }

    /**
     * 获取优惠券购买记录
     *
     * @param token
     * @param page
     * @param shopId
     * @param start
     * @param end
     * @param rc
     */
    public void getBuyCouponHis2(String token, double page, String shopId, String start, String end, final ResultCallback<Result<ModelBuyCouponHis>> rc) {
        new ModuePersonage(context).getBuyCouponHis(token, page, shopId, start, end, rc);
    }

    /**
     * 获取商家充值信息
     *
     * @param token
     * @param rc
     */
    public void getShopxfInfo2(String token, final ResultCallback<Result<ModelShopxfInfo>> rc) {
        new ModuePersonage(context).getShopxfInfo(token, rc);
    }

    /**
     * 查询未读消息条数
     *
     * @param token
     * @param rc
     */
    public void getPmessageHaveNew2(String token, ResultCallback<Result<MaseegeModel.NewscountModel>> rc) {
        new ModuePersonage(context).getPmessageHaveNew(token, rc);
    }


    /**
     * 首页个人消息
     *
     * @param token
     * @param rc
     */
    public void getPmessageEnter2(String token, ResultCallback<Result<MaseegeModel.PmessageEnter>> rc) {
        new ModuePersonage(context).getPmessageEnter(token, rc);
    }

    /**
     * 删除消息
     *
     * @param token
     * @param rc
     */
    public void deletePmessageByIds2(String token, ResultCallback<Result> rc) {
        new ModuePersonage(context).deletePmessageByIds(token, rc);
    }

    /**
     * 获取商户基本信息
     *
     * @param token
     * @param rc
     */
    public void getShopBaseInfo(String token, ResultCallback<Result<MaseegeModel.BaseinfoModel>> rc) {
        new ModuePersonage(context).shop_baseinfo(token, rc);
    }
}
