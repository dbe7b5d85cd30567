/*
 * Plain data holders with public fields and no logic. The outer class and its nested static
 * classes only carry values and link to each other by field type: PmessageEnter holds a list of
 * URLModel and one NewscontentModel, and both the outer class and NewscontentModel keep lists of
 * ContentModel. No field has an initializer, so lists start null and ints start at 0.
 */
package com.rennevel.sdk.datas.models;

import java.util.ArrayList;

public class MaseegeModel {
    public static class URLModel{
        public String url;
    }
    public static class NewscontentModel{
        public String vno;
        public String pid;
        public String senddate;
        public String title;
        public String subtitle;
         public String images;
        public int typecode;
        public String desc;
        public String fee;
        public String url;
        public String pname;
       public ArrayList<ContentModel> content;
        public int syncstate;
    }
    public static class PmessageEnter{
        public int typecode;
        public String typename;
        public int havenew;
        public ArrayList<URLModel> images;
        public NewscontentModel newscontent;
    }
    public String id;
    public String fee;
    public String pid;
    public String senddate;
    public String title;
    public String subtitle;
    public String desc;
    public ArrayList<ContentModel> content;
    public int syncstate;
    public int typecode;
    public int state;
    public String pname;
    public static class BaseinfoModel{
        public String expdate;
        public int isExpdate;
        public int diffDay;
    }
    /**
     * Each entry pairs one String key with one String value; nothing here stops a list from
     * holding duplicate keys.
     */
    public static class ContentModel{
        public String key;
        public String value;
    }
    public static class NewscountModel{
        public int newscount;
    }
}
