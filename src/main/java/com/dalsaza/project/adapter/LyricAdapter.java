/*
 * Pages through prebuilt views, pairing each page with the AudioInfo at the same index, and fills
 * the page's English phrase when the pager instantiates it. setComperRes stores a page index and a
 * styled phrase. The page at that index shows the styled text and every other page shows its plain
 * phrase. The pager is not notified, so pages already instantiated keep their text until they are
 * instantiated again.
 */
package com.dalsaza.project.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AudioInfo;

import java.util.List;

public class LyricAdapter extends PagerAdapter {

    private List<AudioInfo> audios;
    private List<View> viewLists;
    /**
     * -1 matches no page, so every page shows its plain phrase until setComperRes is called.
     */
    private int curPosition = -1;
    private SpannableStringBuilder colerdPhraseEN;

    public LyricAdapter(List<View> lists,List<AudioInfo> audios) {
        this.viewLists = lists;
        this.audios = audios;
    }


    public void setComperRes(int curPosition,SpannableStringBuilder colerdPhraseEN) {
        this.curPosition = curPosition;
        this.colerdPhraseEN = colerdPhraseEN;
    }

    /**
     * 返回要滑动的VIew的个数
     */
    @Override
    public int getCount() {
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by the view itself, because instantiateItem returns the child view.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

            View childView = viewLists.get(position);
            TextView lyric_content_e = (TextView) childView.findViewById(R.id.lyrics_content_e);
            AudioInfo audioInfo = audios.get(position);
            if (curPosition == position){

                lyric_content_e.setText(colerdPhraseEN);
            }else {
                lyric_content_e.setText(audioInfo.getPhraseEN());
            }


            container.addView(childView);

            return childView;
    }



}
