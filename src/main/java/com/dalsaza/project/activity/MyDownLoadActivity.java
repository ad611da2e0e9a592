package com.dalsaza.project.activity;

/**
 * 设置→我的下载：已下载图书的列表，即OfflineBookActivity那一屏。
 */
public class MyDownLoadActivity extends OfflineBookActivity {
}
