package com.dalsaza.project.json.request;

/***
 * 合作广告列表
 */
public class CooperatingAdRequest {
}
