/*
 * A plain holder for the Alipay settings returned by ConstTool.getAliConst.
 */
package com.rennevel.lebobussiness.paytool;

public  class ConstAli {
	
   public	String partner;
	public	String seller;
	public	String app_id;
	public	String rsa_private;
}
