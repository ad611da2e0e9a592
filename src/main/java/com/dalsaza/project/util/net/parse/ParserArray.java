/*
 * Maps a response that is a JSON array onto a list of the given class with fastjson. It returns
 * null when fastjson throws its JSONException, after printing the stack trace.
 */
package com.dalsaza.project.util.net.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class ParserArray implements ParserFactory {
    @Override
    public Object parse(String responseStr, Class clazz) {
        Object resultTs = null;
        try {
            resultTs = JSON.parseArray(responseStr, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultTs;
    }

}
