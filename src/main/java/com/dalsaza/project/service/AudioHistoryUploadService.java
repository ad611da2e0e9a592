/*
 * Reports listening progress to the server or deletes listening-history entries, chosen by the
 * intent action. IntentService handles each intent on its worker thread. Upload needs a serialized
 * BookPlaySeekInfo extra, and delete needs a non-empty history_ids string; intents lacking those
 * are ignored. Both requests carry the app's stored cookie under eetk, and the replies are
 * discarded.
 */
package com.dalsaza.project.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.MyApplication;
import com.dalsaza.project.entity.BookPlaySeekInfo;
import com.dalsaza.project.util.URLS;
import com.dalsaza.project.util.net.AsyncHttp;
import com.dalsaza.project.util.net.AsyncHttpResponseClazz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioHistoryUploadService extends IntentService {
    /**
     * Action names a caller must set on the intent; any other action does nothing.
     */
    public static final String UPLOAD_HISTORY="upload_history";
    public static final String DELETE_HISTORY="delete_history";
    public AudioHistoryUploadService() {
        super("com.dalsaza.project.AudioHistoryUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must set one of the two actions, since equals is called on the result of
        // getAction().
        if(intent.getAction().equals(UPLOAD_HISTORY)) {
            BookPlaySeekInfo bookPlaySeekInfo = (BookPlaySeekInfo) intent.getSerializableExtra("BookPlaySeekInfo");
            if (bookPlaySeekInfo != null) {
                uploadAudioHistory(bookPlaySeekInfo);
            }
        }else if(intent.getAction().equals(DELETE_HISTORY)){
            // The history_ids string is forwarded unchanged as the audio_history_id parameter.
            String history_ids=intent.getStringExtra("history_ids");
            if(!TextUtils.isEmpty(history_ids)){
                deleteAudioHistory(history_ids);
            }
        }
    }

    private void deleteAudioHistory(String audio_history_id) {
        // Uses the context-free AsyncHttp instance plus the session cookie. No bean or parser is
        // given and both callbacks are empty, so the outcome is never checked.
        AsyncHttp asyncHttp = AsyncHttp.getInstanceByNull();
        asyncHttp.addCookie("eetk",MyApplication.getCookies());
        Map<String, String> params = new HashMap<String, String>();
        params.put("audio_history_id", audio_history_id);
        asyncHttp.get(URLS.DELETE_HISTORY, null, params, null, new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object data) {

            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }
        });
    }

    private void uploadAudioHistory(BookPlaySeekInfo bookPlaySeekInfo) {
        AsyncHttp asyncHttp = AsyncHttp.getInstanceByNull();
        asyncHttp.addCookie("eetk",MyApplication.getCookies());
        Map<String, String> params = new HashMap<String, String>();
        // Concatenating with "" turns each value into its string form; for example, auto_id 12 is
        // sent as "12".
        params.put("chapter_id", bookPlaySeekInfo.getAuto_id() + "");
        params.put("percent", bookPlaySeekInfo.getPercent() + "");
        asyncHttp.get(URLS.RECODER_AUDIO_HISTORY, null, params, null, new AsyncHttpResponseClazz() {

            @Override
            public void onSuccess(List<String> cookies, Object data) {

            }

            @Override
            public void onFailer(List<String> cookies, String errorMsg) {

            }
        });
    }

}
