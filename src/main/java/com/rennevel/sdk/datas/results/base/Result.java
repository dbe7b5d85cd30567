/*
 * Wraps a ResultBase, and every getter reads the matching field of result, not this object's
 * fields. So getTotal and getTotals ignore the outer recordsTotal and total fields.
 */
package com.rennevel.sdk.datas.results.base;

import java.util.List;

public class Result<T> {

    /** 结果为成功 */
    public static final int RETCODE_SUCCESS = 0;
    /** 结果异常 */
    public static final int RETCODE_RESULT_ERR = -1;
    /** 请求失败 */
    public static final int RETCODE_REQUEST_FAIL = -2;

    public int recordsTotal;
    public int total;
    public ResultBase<T> result;

    /**
     * 请求结果 <br>
     * RETCODE_SUCCESS = 0 请求成功 <br>
     * RETCODE_RESULT_ERR = -1 返回结果错误 <br>
     * RETCODE_REQUEST_FAIL = -2 请求失败
     */
    public int getRetcode() {
        // result must be set before any getter is called, or a NullPointerException is thrown;
        // ResultBase starts retcode at RETCODE_REQUEST_FAIL.
        return result.retcode;
    }

    /**
     * 结果描述
     */
    public String getMessage() {
        return result.message;
    }

    /**
     * 结果数据
     */
    public List<T> getData() {
        return result.data;
    }
    
    /**
     * 结果总数
     */
    public int getTotal() {
        return result.recordsTotal;
    }

    /**
     * 结果总数(缩写版)
     */
    public int getTotals() {
        return result.total;
    }

}
