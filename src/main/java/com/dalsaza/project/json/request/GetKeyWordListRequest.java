package com.dalsaza.project.json.request;

/***
 * 获取关键字
 */
public class GetKeyWordListRequest {
}
