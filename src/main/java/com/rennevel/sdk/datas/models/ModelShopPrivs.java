/*
 * Plain data holders with public fields and no logic; ModelShopPrivs refers to ModelPriv, which in
 * turn refers to ModelPrivqreset.
 */
package com.rennevel.sdk.datas.models;

public class ModelShopPrivs {
    public String id;
    public String pid;
    public String sid;
    public int deDay;
    public int rollSize;
    public String privmodid;
    public String privmodname;
    public double price;
    public String isdefault;
    public String limit;
    public String type;
    public ModelPriv priv;

    public String btime;

    public String bmoney;

    public static class ModelPriv{
        public String id;
        public ModelPrivqreset privqreset;

        public int demoney;
        public int detime;
    }
    public static class ModelPrivqreset{
        public String  id;
        public String privilegeid;
        public String expiredate;
        public String expirenum;
    }
    /**
     * Unlike the other nested classes this one is not static, so creating an instance needs an
     * enclosing ModelShopPrivs instance.
     */
    public class ModelQR{
        public String id;
    }
}
