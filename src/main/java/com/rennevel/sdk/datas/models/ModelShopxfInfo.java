/*
 * Plain data holders with public fields and no logic. Only the nested ModelShopXfHis implements
 * Serializable; the outer class does not, and no field links the two.
 */
package com.rennevel.sdk.datas.models;

import java.io.Serializable;

public class ModelShopxfInfo {
    public String uname;
    public String xfstartdate;
    public double xffl;
    public String shopname;
    public String shopid;
    public int isExpdate;
    public int diffDay;

    public static class ModelShopXfHis implements Serializable{
        public String id;
        public String buyeruname;
        public String shopname;
        public String starttime;
        public String buyertype;
        public String xfmoney;
        public String time;
        public String shopuname;
        public String paytool;
        public String xftimes;
        public String endtime;
    }
}
