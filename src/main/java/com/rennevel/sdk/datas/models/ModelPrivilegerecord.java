/*
 * Plain data holder with fifteen public String fields and no logic; every value, numeric-looking
 * or not, is text and needs parsing before arithmetic.
 */
package com.rennevel.sdk.datas.models;

public class ModelPrivilegerecord {
    public String id;
    public String prid;
    public String detime;
    public String tsubjname;
    public String discount;
    public String tsubjid;
    public String prname;
    public String charge;
    public String accessid;
    public String vno;
    public String pid;
    public String pname;
    public String msg;
    public String time;
    public String cfdiscount;
}
