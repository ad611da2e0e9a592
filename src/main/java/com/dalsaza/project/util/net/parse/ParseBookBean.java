/*
 * Hand-parses the book-detail JSON into a BookBean: the header code and message, the book info,
 * and a two-level chapter list. Each chapter's sub_data holds its child entries. Fields read with
 * opt* default to 0 or an empty string, while fields read with get* are required. Any exception,
 * including a missing required field or a bad number, is caught and printed, and the result
 * becomes null.
 */
package com.dalsaza.project.util.net.parse;

import android.text.TextUtils;

import com.dalsaza.project.entity.BookBean;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.HeadBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseBookBean {
    /**
     * Returns null for null or empty input without attempting to parse.
     */
    public static BookBean parse(String strSource) {
        BookBean root = null;
        if (!TextUtils.isEmpty(strSource)) {
            try {
                root = new BookBean();
                JSONObject rootJson = new JSONObject(strSource);
                // getJSONObject throws JSONException when "__header" is missing or not an object,
                // and the catch below turns that into a null result.
                JSONObject headJson = rootJson.getJSONObject("__header");
                if (headJson != null) {
                    HeadBean head = new HeadBean();
                    head.setCode(headJson.optInt("code"));
                    head.setMsg(headJson.getString("msg"));
                    root.setHeader(head);
                }

                JSONObject infoJson = rootJson.getJSONObject("info");
                if (infoJson != null) {
                    BookInfoBean info = new BookInfoBean();
                    info.setAuto_id(infoJson.optInt("auto_id"));
                    // author, title, press_org, tushu_cover, tushu_desc and is_subscribe are all
                    // required; any missing one aborts the whole parse.
                    info.setAuthor(infoJson.getString("author"));
                    info.setTitle(infoJson.getString("title"));
                    info.setPress_org(infoJson.getString("press_org"));
                    info.setTushu_cover(infoJson.getString("tushu_cover"));
                    info.setTushu_desc(infoJson.getString("tushu_desc"));
                    info.setIs_subscribe(infoJson.getInt("is_subscribe"));
                    info.setMobile(infoJson.optString("mobile"));

                    // The price arrives as text. "12.5" becomes 12.5f, an empty string leaves the
                    // default, and non-numeric text throws NumberFormatException, which also makes
                    // the result null.
                    String price = infoJson.getString("price");
                    if (!TextUtils.isEmpty(price)) {
                        info.setPrice(Float.valueOf(price));
                    }
                    info.setIs_recommend(infoJson.optInt("is_recommend"));
                    info.setIs_buyed(infoJson.optInt("is_buyed"));
                    info.setBuy_id(infoJson.optInt("buy_id"));
                    info.setTushu_type(infoJson.optInt("tushu_type"));
                    info.setIs_cut(infoJson.optInt("is_cut"));
                    info.setIs_free(infoJson.optInt("is_free"));
                    info.setClick_num(infoJson.optInt("click_num"));
                    info.setAuthor_head(infoJson.optString("author_head"));
                    // Overwrites the author set above with the same key; since the earlier
                    // getString succeeded, the value is unchanged.
                    info.setAuthor(infoJson.optString("author"));
                    info.setAuthor_id(infoJson.optInt("author_id"));
                    root.setInfo(info);
                }


                // chapter_list is required. An empty array leaves the chapter list unset, which
                // compareWithLocal treats as a book without chapters.
                JSONArray chapter_array = rootJson.getJSONArray("chapter_list");
                if (chapter_array != null && chapter_array.length() > 0) {
                    List<BookChaptersBean> chaptes = new ArrayList<BookChaptersBean>();
                    for (int i = 0; i < chapter_array.length(); i++) {
                        // getJSONObject throws if an element is not an object, discarding the
                        // whole book.
                        JSONObject chapter_json = chapter_array.getJSONObject(i);
                        if (chapter_json != null) {
                            BookChaptersBean chapter = new BookChaptersBean();
                            chapter.setAuto_id(chapter_json.optInt("auto_id"));
                            chapter.setTushu_id(chapter_json.optInt("tushu_id"));
                            chapter.setTitle(chapter_json.optString("title"));
                            chapter.setAudio_lrc(chapter_json.optString("audio_lrc"));
                            chapter.setParent_id(chapter_json.optInt("parent_id"));
                            chapter.setIs_free(chapter_json.optInt("is_free"));
                            chapter.setIs_leaf(chapter_json.optInt("is_leaf"));
                            chapter.setPdf_url(chapter_json.optString("pdf_url"));
                            chapter.setTxtUrl(chapter_json.optString("txt_url"));

                            chapter.setIs_buyed(chapter_json.optInt("is_buyed"));
                            chapter.setAudio_time_slot_fmt(chapter_json.optString("audio_time_slot_fmt"));
                            chapter.setAudio_size_fmt(chapter_json.optString("audio_size_fmt"));
                            chapter.setAudio_path_android(chapter_json.optString("audio_path_android"));
                            chapter.setIs_free(chapter_json.optInt("is_free"));


                            // optString returns the text form of an array value, which is parsed
                            // again below. The raw text is also kept via setSub_data_str. If the
                            // key is absent the string is empty, and setSub_data is never called.
                            String sub_data = chapter_json.optString("sub_data");
                            if (!TextUtils.isEmpty(sub_data)) {
                                chapter.setSub_data_str(sub_data);
                                JSONArray array_jie = new JSONArray(sub_data);
                                if (array_jie != null && array_jie.length() > 0) {
                                    ArrayList<BookChaptersBean> array = new ArrayList<BookChaptersBean>();
                                    for (int j = 0; j < array_jie.length(); j++) {
                                        // Child entries read the same fields as chapters but not
                                        // sub_data, so the tree is at most two levels deep.
                                        BookChaptersBean jie = new BookChaptersBean();
                                        JSONObject json_jie = array_jie.getJSONObject(j);

                                        jie.setAuto_id(json_jie.optInt("auto_id"));
                                        jie.setTushu_id(json_jie.optInt("tushu_id"));
                                        jie.setTitle(json_jie.optString("title"));
                                        jie.setAudio_lrc(json_jie.optString("audio_lrc"));
                                        jie.setParent_id(json_jie.optInt("parent_id"));
                                        jie.setIs_free(json_jie.optInt("is_free"));
                                        jie.setIs_leaf(json_jie.optInt("is_leaf"));
                                        jie.setPdf_url(json_jie.optString("pdf_url"));
                                        jie.setTxtUrl(json_jie.optString("txt_url"));

                                        jie.setIs_buyed(json_jie.optInt("is_buyed"));
                                        jie.setAudio_time_slot_fmt(json_jie.optString("audio_time_slot_fmt"));
                                        jie.setAudio_size_fmt(json_jie.optString("audio_size_fmt"));
                                        jie.setAudio_path_android(json_jie.optString("audio_path_android"));
                                        jie.setIs_free(json_jie.optInt("is_free"));

                                        array.add(jie);
                                    }
                                    chapter.setSub_data(array);
                                }
                            }
                            chaptes.add(chapter);
                        }
                    }

                    root.setChapter_list(chaptes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                root = null;
            }
        }
        return root;
    }
}
