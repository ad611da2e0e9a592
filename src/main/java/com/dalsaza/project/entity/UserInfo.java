package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 第三方登录得到的用户资料
 */
public class UserInfo implements Serializable {

}
