/*
 * Carries a single mutable result string from the sender to its listeners.
 */
package com.rennevel.lebobussiness.event;

/**
 * 用券结果事件：CouponPalyActivity 发出，成功时为 "SUCCESS"
 */
public class TokenHolder {
    public String result;

    public TokenHolder(String result) {
        this.result = result;
    }
}
