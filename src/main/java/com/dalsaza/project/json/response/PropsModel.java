package com.dalsaza.project.json.response;

/**
 * status and ExpirationDate are kept raw, and nothing here checks expiry.
 */
public class PropsModel{
	//用户id
	public int UserId;
	//道具id
	public int propsId;
	//购买状态  1 已购买  0 未购买
	public int status;
	//到期时间
	public String ExpirationDate;
	public int ID; //购买 道具 的id

}
