/*
 * Shared string codes for purchase and renewal success, inherited by classes such as PaytoolAli.
 */
package com.rennevel.lebobussiness.paytool;

public interface PayToolNotifyCode {

        /** 购买成功 */
        public final static String NOTIFY_BUY_DISCOUNTS="7";
        public final static String NOTIFY_RENEW="9";    //续费成功
}
