/*
 * Displays the text of a book's audio in one of two forms, chosen by whether LrcUtil.readLRCByDB
 * finds timed lines: a list of timed lines that follows playback, or plain scrollable text. The
 * BookPlayParam comes from the "BookPlayParam" argument in initData or later from
 * setBookPlayParam. Both paths go through initContentData, which needs the views found by initView
 * and the base class's activity. receiveNoticePlaySeek highlights and scrolls to the line for the
 * playback time, and stop resets both. Night mode, language and text size are passed to
 * LrcAdapter, so they only take effect in the timed form.
 */
package com.dalsaza.project.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.LrcAdapter;
import com.dalsaza.project.entity.AdInfo;
import com.dalsaza.project.entity.LrcInfo;
import com.dalsaza.project.util.LrcUtil;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.view.AdView;
import com.mob.tools.gui.AsyncImageView;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class BookLrcFragment extends NewBaseFragment {
    private TextView w_title, w_sub_title;
    private View headerView;
    private ListView w_lrc;
    private TextView text_lrc, txt_title;
    private LinearLayout linear_text_content;
    private List<LrcInfo> lrcInfos;
    private ScrollView scroll_lrc;
    /**
     * Offset from the top of the visible list to its middle row; 0 means it has not been measured
     * yet.
     */
    private int visiableMiddle;
    private LrcAdapter lrcAdapter;
    private AsyncImageView image_ad_cover;
    private BookPlayParam bookPlayParam;
    private boolean isLrcForm = true;//是否是歌词形式，否则为text形式
    private AdView footerView, ad_text_bottom;
    /**
     * Set only together with the BookPlayParam argument; otherwise it keeps 0.
     */
    private int cate_id;


    //设置歌词内容
    public void setBookPlayParam(BookPlayParam bookPlayParam) {
        this.bookPlayParam = bookPlayParam;
        initContentData(bookPlayParam);
    }

    public int getCurrentLanguageModel() {
        // -1 means no timed list has been built yet, for example while plain text is shown.
        return lrcAdapter != null ? lrcAdapter.getShowLanguageModel() : -1;
    }

    public void setNightModel(boolean isNight) {
        if (lrcAdapter != null) {
            lrcAdapter.setNightModel(isNight);
        }
        // Colours change only once the list view has been found; the title views come from the
        // header that initContentData inflates.
        if (w_lrc != null) {
            if (isNight) {
                w_lrc.setBackgroundResource(R.color.black);
                w_title.setTextColor(Color.parseColor("#bcbcbc"));
                w_sub_title.setTextColor(Color.parseColor("#bcbcbc"));
            } else {
                w_lrc.setBackgroundResource(R.color.white);
                w_title.setTextColor(Color.parseColor("#828282"));
                w_sub_title.setTextColor(Color.parseColor("#828282"));
            }
        }

    }

    public boolean isNightModel() {
        return lrcAdapter != null ? lrcAdapter.isNightModel() : false;
    }

    public void setLanguageModel(int languageModel) {
        if (lrcAdapter != null) {
            lrcAdapter.setLanguageModel(languageModel);
        }
    }

    public void setTextSize(int size) {
        if (lrcAdapter != null) {
            lrcAdapter.setCurrent_fount(size);
        }
    }

    public int getCurrentTextSize() {
        return lrcAdapter != null ? lrcAdapter.getCurrent_fount() : -1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentResource(R.layout.fragment_book_lrc);
    }

    @Override
    void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("BookPlayParam")) {
                bookPlayParam = (BookPlayParam) bundle.getSerializable("BookPlayParam");
                // cate_id falls back to -1 when the arguments have no "cate_id".
                cate_id = bundle.getInt("cate_id", -1);
                initContentData(bookPlayParam);
            }
        }

    }

    @Override
    void initView(View view, @Nullable Bundle savedInstanceState) {
        Log.e("test", "--------------initView in 68");

        w_lrc = (ListView) view.findViewById(R.id.w_lrc_content);
        scroll_lrc = (ScrollView) view.findViewById(R.id.scroll_lrc);
        text_lrc = (TextView) view.findViewById(R.id.text_lrc);
        linear_text_content = (LinearLayout) view.findViewById(R.id.linear_text_content);
        ad_text_bottom = (AdView) view.findViewById(R.id.ad_text_bottom);

    }

    private void initContentData(BookPlayParam bookPlayParam) {
        if (bookPlayParam == null) {
            return;
        }
        // Without an attached activity nothing is read or built, and a later setBookPlayParam gets
        // another chance.
        if (activity != null) {
            lrcInfos = LrcUtil.readLRCByDB(bookPlayParam.getLrc());
            // The footer ad is created and attached to the list once; later calls only reload it
            // with the new ids.
            if (footerView == null) {
                footerView = new AdView(activity);
                footerView.setHttpResult(new AdView.HttpResult() {
                    @Override
                    public void setResult(AdInfo adInfo) {
                        if (adInfo == null) {
                            footerView.setVisibility(View.GONE);
                        }
                    }
                });
                w_lrc.addFooterView(footerView);
            }
            footerView.initData(5, cate_id, bookPlayParam.getAuthor_id(), bookPlayParam.getTushu_id());


            // No timed lines: the list is hidden. If the lyric text is not empty, it is shown as
            // plain text, and isLrcForm becomes false. The timed form sets it back to true.
            if (lrcInfos == null || lrcInfos.size() == 0) {
                w_lrc.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(bookPlayParam.getLrc())) {
                    text_lrc.setText(bookPlayParam.getLrc());
                    scroll_lrc.setVisibility(View.VISIBLE);
                    ad_text_bottom.setHttpResult(new AdView.HttpResult() {
                        @Override
                        public void setResult(AdInfo adInfo) {
                            if (adInfo == null) {
                                ad_text_bottom.setVisibility(View.GONE);
                            }

                        }
                    });
                    ad_text_bottom.initData(5, cate_id, bookPlayParam.getAuthor_id(), bookPlayParam.getTushu_id());

                    isLrcForm = false;
                }

                // The header is created only once, so the form used on the first call decides
                // whether it sits above the plain text or as the list header.
                if (headerView == null) {
                    headerView = LayoutInflater.from(activity).inflate(R.layout.header_book_title, null, false);
                    w_title = (TextView) headerView.findViewById(R.id.w_title);
                    w_sub_title = (TextView) headerView.findViewById(R.id.w_sub_title);
                    linear_text_content.addView(headerView, 0);
                }
            } else {
                if (headerView == null) {
                    headerView = LayoutInflater.from(activity).inflate(R.layout.header_book_title, null, false);
                    w_title = (TextView) headerView.findViewById(R.id.w_title);
                    w_sub_title = (TextView) headerView.findViewById(R.id.w_sub_title);
                    w_lrc.addHeaderView(headerView);
                }
                w_lrc.setVisibility(View.VISIBLE);
                scroll_lrc.setVisibility(View.GONE);
                isLrcForm = true;
                // A new adapter is built on every call that finds timed lines, replacing the one
                // that the night, language and size setters talk to.
                lrcAdapter = new LrcAdapter(activity, lrcInfos);
                w_lrc.setAdapter(lrcAdapter);
            }
            // The title is set only when non-empty, so an empty title keeps whatever the header
            // showed before.
            if (!TextUtils.isEmpty(bookPlayParam.getTitle())) {
                if (w_title != null) {
                    w_title.setText(bookPlayParam.getTitle());
                }
            }
            if (!TextUtils.isEmpty(bookPlayParam.getSub_title())) {
                setTitle(bookPlayParam.getSub_title());
            }
        }
    }

    public void setTitle(String sub_title) {

        if (w_sub_title != null) {
            w_sub_title.setText(sub_title);
        }

    }

    /**
     * 接收通知，更改歌曲的播放时间
     */
    public void receiveNoticePlaySeek(int time) {
        if (lrcInfos != null) {
            // Measured once, on the first seek. With rows 0 to 8 visible the span is 8, which is
            // even, giving 5; with rows 0 to 7 it is 7, which is odd, giving 3. A span of 1 gives
            // 0, so the middle is measured again on the next seek.
            if (visiableMiddle == 0) {
                int visibleSpan = w_lrc.getLastVisiblePosition() - w_lrc.getFirstVisiblePosition();
                if (visibleSpan % 2 == 0) {
                    visiableMiddle = (visibleSpan / 2) + 1;
                } else if (visibleSpan % 2 == 1) {
                    visiableMiddle = ((visibleSpan - 1) / 2);
                }

            }
            for (int i = 0; i < lrcInfos.size(); i++) {
                LrcInfo lrcInfo = lrcInfos.get(i);
                long timeNow = lrcInfo.getTime();
                if (i < lrcInfos.size() - 1) {
                    long timeNext = lrcInfos.get(i + 1).getTime();
                    if (time >= timeNow && time < timeNext) {
                        // Highlights the line, but the list scrolls only when i is far enough from
                        // both ends to be centred. Otherwise the list stays where it is and the
                        // loop continues.
                        lrcAdapter.setTime(time);
                        //将选中项显示到listview中间
                        if (i > visiableMiddle && i < lrcInfos.size() - visiableMiddle) {
                            w_lrc.setSelection(i - visiableMiddle);
                            return;
                        }
                    }
                } else if (i == (lrcInfos.size() - 1)) {
                    // The last line has no upper bound, so any later time selects it directly,
                    // without centring.
                    if (time >= timeNow) {
                        lrcAdapter.setTime(time);
                        w_lrc.setSelection(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 判断现在是否是歌词形式
     */
    public boolean isLrcForm() {
        return isLrcForm;
    }

    public void stop() {
        // Uses lrcAdapter directly, so it expects the timed form to have been built.
        lrcAdapter.setTime(0);
        w_lrc.setSelection(0);

    }
}
