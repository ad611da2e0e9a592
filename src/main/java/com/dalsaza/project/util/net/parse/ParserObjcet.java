/*
 * Decodes a response into one object of the requested class. A class identical to BookBean goes to
 * ParseBookBean, and any other class, including a BookBean subclass, goes to fastjson. A fastjson
 * JSONException yields null.
 */
package com.dalsaza.project.util.net.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalsaza.project.entity.BookBean;

public class ParserObjcet implements ParserFactory {

    @Override
    public Object parse(String responseStr, Class clazz) {
        Object resultT = null;

        try {
            if (clazz != BookBean.class) {
                resultT = JSON.parseObject(responseStr, clazz);
            } else {
                resultT = ParseBookBean.parse(responseStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultT;
    }
}
