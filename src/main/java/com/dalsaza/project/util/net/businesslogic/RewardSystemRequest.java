/*
 * Issues two parameterless GETs, one to the share-reward-times endpoint and one to the
 * share-reward endpoint. Both use the four-argument get with null in the two middle positions and
 * the caller's callback.
 */
package com.dalsaza.project.util.net.businesslogic;

import android.content.Context;

import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

public class RewardSystemRequest extends LogicBaseRequest{
    public RewardSystemRequest(Context context) {
        super(context);
    }

    public void getShareRewardTimes(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.GET_SHARE_REWARD_TIMES, null, null, responseClazz);
    }

    public void getShareReward(AsyncHttpResponseClazz responseClazz) {
        asyncHttp.get(URLS.GET_SHARE_REWARD, null, null, responseClazz);
    }
}
