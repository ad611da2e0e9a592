/*
 * String constants used as event identifiers, each with a Chinese note naming the tapped control
 * or the outcome it marks.
 */
package com.dalsaza.project.util;

public class UmengEventIDUtils {



    /**
     * Each value repeats its field name exactly, so a reported identifier can be traced to its
     * constant by a text search. Renaming a field while keeping its value leaves the reported ID
     * unchanged.
     */
    public static final String main_collection_onclick = "main_collection_onclick"; //首页收藏
    public static final String main_listen_onclick = "main_listen_onclick";   //首页听
    public static final String main_speak_onclick = "main_speak_onclick";   //首页说
    public static final String speek_recoder  = "speek_recoder";   // 开始页录音点击
    public static final String speek_recoder_replay = "speek_recoder_replay";// 开始页录音重录按钮点击
    public static final String speek_play = "speek_play";// 开始页作者录音播放点击
    public static final String book_item_onclick = "book_item_onclick";// 书列表列表展开
    public static final String  book_share_onclick = "book_share_onclick";  //    书展示页分享按钮点击
    public static final String  book_share_success = "book_share_success";  // 分享成功
    public static final String  book_introl_onclick = "book_introl_onclick";  // 书介展开点击
    public static final String  book_subcribe_onclick = "book_subcribe_onclick";  // 书订阅按钮点击
    /**
     * Like book_share_success, this marks an outcome rather than a tap, unlike the *_onclick
     * entries.
     */
    public static final String book_pay_complete = "book_pay_complete";   //支付成功
    public static final String book_mark_onlick = "book_mark_onlick";   // 收藏点击

    /**
     * The albums_ group mirrors the book_ group: list expand, share tap, share success and collect
     * tap.
     */
    public static final String albums_item_onclick = "albums_item_onclick";   // 专辑列表展开
    public static final String albums_share_onclick = "albums_share_onclick";   // 专辑 分享点击
    public static final String albums_share_success = "albums_share_success";   // 专辑 分享成功
    public static final String albums_collect_onclick = "albums_collect_onclick";   //专辑 收藏点击




}
