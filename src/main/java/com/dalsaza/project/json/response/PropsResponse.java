package com.dalsaza.project.json.response;

import java.io.Serializable;

public class PropsResponse implements Serializable{
	public int  id;//id 
	public String icon  = null;
	public String introduction;
	public int valid;//状态  1 可用 0 不可用
	/**
	 * Price is text, so no numeric rounding happens here.
	 */
	public String price; //价格
	public int status; //购买状态  1 已购买  0 未购买
	public int type;
	

}
