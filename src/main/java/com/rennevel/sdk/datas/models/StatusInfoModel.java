/*
 * Plain data holders with public fields and no logic. The outer class implements Serializable, but
 * its nested ShopPrivsModel and costModel do not, and no outer field refers to them.
 */
package com.rennevel.sdk.datas.models;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusInfoModel implements Serializable{
    public String id;
    public String pid;
    public String pname;
    public String vno;
    public String entertime;
    public String exittime;
    public int fee;
    public int state;
    public String cardtype;
    public String daydiscount;
    
    public String lock;
    public String now;
    public ArrayList<String> entrpic;
    public String entr;
    public String aid;
    public static class ShopPrivsModel{
        public String id;
        public String vno;
        public int state;
        public String msg;
    }
    public static class costModel{
        public String currentTime;
        public String cost;
    }
}
