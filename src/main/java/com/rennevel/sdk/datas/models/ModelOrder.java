/*
 * Plain data holder with two public String fields and no logic.
 */
package com.rennevel.sdk.datas.models;

public class ModelOrder {
    public String fee;
    public String id;
}
