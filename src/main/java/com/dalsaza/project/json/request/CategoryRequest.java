package com.dalsaza.project.json.request;

/***
 * 获取分类
 */
public class CategoryRequest {
}
