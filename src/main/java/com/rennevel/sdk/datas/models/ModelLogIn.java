/*
 * Plain data holders with public fields and no logic. The outer class refers to ModelpicPath and
 * to lists of ModelPklots and Strings. ModelVersionNew stands alone, and no field of the outer
 * class refers to it.
 */
package com.rennevel.sdk.datas.models;

import java.util.ArrayList;

public class ModelLogIn {
    public String expdate;
    public String id;
    public String name;
    public String pname;
    public String uname;
    public String pwd;
    public String token;
    public String address;
    public String email;
    public int isExpdate;
    public int diffDay;
    public ModelpicPath picpath;
    public String deviceid;
    public int candebug;
    /**
     * The lists and picpath stay null until assigned, while the int fields default to 0.
     */
    public ArrayList<String> phoneno;
    public int isgroupshop;
    public int daydiscount;
    public String provincecode;
    public ArrayList<String> parkinglotIds;
    public ArrayList<ModelPklots> pklots;
    public int isTip;
    public static class ModelPklots{
        public String id;
        public String name;
    }
    public static class ModelVersionNew{
        public String version;
        public int state;
        public String debugSvr;
        public String apiSvr;
        public String uploadurl;
        public String des;
        public int applepay;
        public int isrepair;
        public String repairmsg;
        public int jpushflag;

    }

    public static class ModelpicPath{
        public String pic;
        public String thumb;
    }
}
