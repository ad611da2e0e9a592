/*
 * Serializable post record carrying ids, category, text, image addresses, publish time, an audio
 * count and title, the list of audio records, and an untyped AdInfo object.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;
import java.util.List;

public class LocalWeiboModel implements Serializable {

    public String SinaWeiboID;
    public String CategoryName;
    public String Content;
    public String ImageUrl;
    public String SmallImageUrl;
    /**
     * Set on its own; nothing in this class derives it from audiosList.
     */
    public int AudiosCount;
    public String PublishTime;
    public String AudiosTitle;
    // 广告信息
    public Object AdInfo;
    public int ID;
	public String Url;
	
    public String Title;
    // 录音集合
    public List audiosList;

    public List getAudiosList() {
        return audiosList;
    }

    public void setAudiosList(List Audios) {
        this.audiosList = Audios;
    }

    /**
     * AdInfo is typed as Object, so callers must cast it to the concrete type they expect.
     */
    public Object getAdInfo() {
        return AdInfo;
    }

    public void setAdInfo(Object adInfo) {
        AdInfo = adInfo;
    }

    /**
     * Prints every field except ID, nesting audiosList and AdInfo through their own toString.
     */
    @Override
    public String toString() {
        return "LocalWeiboModel [ SinaWeiboID=" + SinaWeiboID
                + ",CategoryName" + CategoryName
                + ", Content=" + Content + ", ImageUrl="
                + ImageUrl + ", SmallImageUrl=" + SmallImageUrl
                + ", AudiosCount=" + AudiosCount + ", PublishTime="
                + PublishTime + ", AudiosTitle=" + AudiosTitle + ", audiosList="
                + audiosList + ",Url=" + Url + ", Title=" + Title + ", AdInfo=" + AdInfo
                + "]";
    }

}
