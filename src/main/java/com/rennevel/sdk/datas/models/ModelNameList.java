/*
 * Plain data holder of seven public String fields, with no logic.
 */
package com.rennevel.sdk.datas.models;

public class ModelNameList {
	public String id;
    public String code;
    public String list;
    public String name;
    public String remark;
    public String createTime;
    public String personList;
}
