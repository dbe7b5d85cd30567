/*
 * Shared string constants that UrlHelper and UrlUtil take in by implementing this interface.
 */
package com.rennevel.sdk.datas.urls;

/**
 * 常量列表
 *
 */
public interface IConstant {
    public static final String CONFIG_NAME = "config.properties"; // 配置文件名称
    public static final String COLON = ":"; // 冒号
    public static final String SHP_TOKEN_NAME = "token_id"; // token 名称
    public static final String SEPARATOR = "/"; // 带/

}
