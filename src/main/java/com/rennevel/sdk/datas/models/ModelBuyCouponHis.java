/*
 * Plain data holder with public fields and no logic. Every field except the sorderpd list is a
 * String, including fields named for amounts, dates and states, so any numeric or date use needs
 * parsing first.
 */
package com.rennevel.sdk.datas.models;

import java.util.ArrayList;

public class ModelBuyCouponHis {
	public String id;
	public String prrid;
	public String pid;
    public String lockerid;
    public String msg;
    public String duration;
    public String aid;
    public String createdate;
    public String updatedate;
    public String expdate;
    public String state;
    public String mcid;
    public String mtype;
    public String cfpayment;
    public String buyerid;
    public String buyername;
    public String buyertype;
    public String decharge;
    public String source;
    public String charge;
    public String copdiscount;
    /**
     * Stays null until assigned, since no field in these classes has an initializer.
     */
    public ArrayList<ModelSorderpd> sorderpd;
    public String orderstate;
    public String ispayother;
    public String paytool;
    public String accessid;
    public String completedate;
    public String copid;
    public String paytype;
    public String issdate;
    public String copdecharge;
    public String vno;
    public String pname;
    public String detime;
    public String discount;
    public String origcharge;
    
    /**
     * Static nested, so rows can be created without an enclosing ModelBuyCouponHis instance; all
     * six of its fields are Strings.
     */
    public static class ModelSorderpd{
    	public String id;
    	public String privmodname;
    	public String orderid;
    	public String createdate;
    	public String privmodid;
    	public String limit;
    }
}
