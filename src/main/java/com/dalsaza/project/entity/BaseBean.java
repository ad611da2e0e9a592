package com.dalsaza.project.entity;

import java.io.Serializable;

/**
 * 返回结果实体的基类
 */
public class BaseBean implements Serializable {

}
