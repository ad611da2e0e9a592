/*
 * Sends author-subscription calls. One GET subscribes to or unsubscribes from an author, and three
 * parameterless GETs read lists from their endpoints. None of them passes a result object or
 * parser.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

public class SubcribeAuthorNet extends LogicBaseRequest {
    public SubcribeAuthorNet(Context context) {
        super(context);
    }

    /**
     * The map is not cleared here, so keys added by an earlier call on this instance are sent
     * again. Status is "0" when cancelling and "1" when subscribing, and author_id is sent as
     * decimal text.
     */
    public void actionSubcribe(boolean isCancel, int author_id, AsyncHttpResponseClazz responseClazz) {
        if (isCancel) {//取消订阅
            map.put("status", "" + 0);
        } else {//订阅作者
            map.put("status", "" + 1);
        }
        map.put("author_id", author_id + "");

        asyncHttp.get(URLS.SUBSCIBE_AUTHORS, null, map, null, responseClazz);
    }

    public void getRecommendAuthor(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.RECOMMEND_AUTHOR, null, null, null, responseClazz);
    }

    public void getSubscribeAuthor(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.GET_SUBSCIBE_AUTHORS, null, null, null, responseClazz);
    }

    public void getSubAuthorAndBook(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.GET_SUBAUTHOR_BOOK, null, null, null, responseClazz);
    }
}
