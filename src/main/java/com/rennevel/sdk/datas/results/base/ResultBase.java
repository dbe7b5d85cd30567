package com.rennevel.sdk.datas.results.base;

import java.util.List;

public class ResultBase<T> {

    /** 结果为成功 */
    public static final int RETCODE_SUCCESS = 0;
    /** 结果异常 */
    public static final int RETCODE_RESULT_ERR = -1;
    /** 请求失败 */
    public static final int RETCODE_REQUEST_FAIL = -2;

    /**
     * 结果描述
     */
    public String message = "";

    /**
     * 请求结果 <br>
     * RETCODE_SUCCESS = 0 请求成功 <br>
     * RETCODE_RESULT_ERR = -1 返回结果错误 <br>
     * RETCODE_REQUEST_FAIL = -2 请求失败
     */
    public int retcode = ResultBase.RETCODE_REQUEST_FAIL;

    /**
     * 结果数据
     */
    public List<T> data;
    /**
     * 结果总数
     */
    public int recordsTotal;
    
    /**
     * 结果总数(缩写版)
     */
    public int total;

}
