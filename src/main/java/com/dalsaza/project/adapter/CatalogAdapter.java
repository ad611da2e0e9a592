/*
 * Shows a book's catalog as an expandable list. Each group row is one entry of chapter_list,
 * showing its title, and each child row is one item of that entry's sub_data, showing title, time,
 * size, download state, a free marker, how far it has played and a playing marker. Tapping a child
 * sends a logged-out user to login for the first two items of the first group. Otherwise it
 * follows the book's is_buyed and the item's is_free into setDownstate, which either moves the
 * item through the download states by starting DownloadService with an action, or opens the player
 * or reader once the item is downloaded. Download progress comes in from outside through
 * updateAudioBean, which finds the item by auto_id, copies its state and redraws. info must be
 * set, through the constructor or setInfoData, before child rows are drawn, because getChildView
 * reads it directly.
 */
package com.dalsaza.project.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MyApplication;
import com.dalsaza.project.R;
import com.dalsaza.project.activity.BookPlayerActivity;
import com.dalsaza.project.activity.LoginActivity;
import com.dalsaza.project.activity.PDFReaderActivity;
import com.dalsaza.project.activity.PlayChapterActivity;
import com.dalsaza.project.activity.TXTFileReaderActivity;
import com.dalsaza.project.entity.BookChaptersBean;
import com.dalsaza.project.entity.BookInfoBean;
import com.dalsaza.project.entity.DownloadData;
import com.dalsaza.project.service.DownloadService;
import com.dalsaza.project.util.FileUtil;
import com.dalsaza.project.util.NetworkUtil;
import com.dalsaza.project.util.StringUtil;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.dalsaza.project.view.RoundProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CatalogAdapter extends BaseExpandableListAdapter {
    private List<BookChaptersBean> chapter_list;
    private Activity mContext;
    /**
     * Starts at -1 and changes only through setPlaying_auto_id.
     */
    private int playing_auto_id=-1;

    /**
     * Sent to the player as the "cate_id" extra when a downloaded audio item is opened in
     * setDownstate.
     */
    private int cate_id;

    public int getCate_id() {
        return cate_id;
    }

    public void setCate_id(int cate_id) {
        this.cate_id = cate_id;
    }

    private boolean isNight=false;

    public boolean isNight() {
        return isNight;
    }

    /**
     * The redraw is needed because getGroupView and getChildView pick their text colours from
     * isNight each time a row is bound.
     */
    public void setNight(boolean night) {
        isNight = night;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so a caller's changes to it show on the next
     * notifyDataSetChanged.
     */
    public List<BookChaptersBean> getDataSource() {
        return chapter_list;
    }
    /**
     * Does not redraw. The new is_buyed and tushu_type values take effect at the next bind or tap.
     */
    public void setInfoData(BookInfoBean bookInfoBean) {
        this.info = bookInfoBean;
    }

    private BookInfoBean info;
    /**
     * The colours are resolved once in the constructor, so getChildView does not look them up for
     * every row.
     */
    private int color_505856;
    private int color_919191;
    private int textColor;
    private int color_black;

    public CatalogAdapter(Activity context, List<BookChaptersBean> chapter_list, BookInfoBean info) {
        super();
        mContext = context;
        this.chapter_list = chapter_list;
        this.info = info;
        color_505856 = context.getResources().getColor(R.color.color_505856);
        color_919191 = context.getResources().getColor(R.color.color_919191);
        textColor = context.getResources().getColor(R.color.text1);
        color_black = context.getResources().getColor(R.color.black);
    }

    @Override
    public int getGroupCount() {
        // A null or empty list gives 0 groups.
        return chapter_list != null && chapter_list.size() != 0 ? chapter_list.size() : 0;
    }

    public int getPlaying_auto_id() {
        return playing_auto_id;
    }

    public void setPlaying_auto_id(int playing_auto_id) {
        this.playing_auto_id = playing_auto_id;
    }

    /**
     * Looks through every chapter's sub_data for the item whose auto_id equals the incoming one.
     * On a match it copies the state, and the progress only while downloading, then leaves that
     * chapter's loop. It redraws only when some item matched, so an unknown auto_id changes
     * nothing.
     */
    public void updateAudioBean(BookChaptersBean bookChaptersBean) {
        if (bookChaptersBean != null && chapter_list != null) {
            boolean iscomplte = false;
            for (BookChaptersBean zhangjie : chapter_list) {
                if (zhangjie != null && zhangjie.getSub_data() != null) {
                    for (BookChaptersBean bookAudio : zhangjie.getSub_data()) {
                        if (bookAudio.getAuto_id() == bookChaptersBean.getAuto_id()) {
                            iscomplte = true;
                            // Only state 1 carries a meaningful progress. For any other state the
                            // stored progress is kept as it was.
                            switch (bookChaptersBean.getState()) {
                                // downloading
                                case 1:
                                    bookAudio.setProgress(bookChaptersBean.getProgress());
                                    break;

                            }
                            bookAudio.setState(bookChaptersBean.getState());
                            break;

                        } else {
                            // After the first match, a later chapter is checked only up to its
                            // first non-matching item. A repeat of the same auto_id later in the
                            // list is updated only if it is first in its chapter.
                            if (iscomplte) {
                                break;
                            }
                        }

                    }
                }
            }


            if (iscomplte) {
                notifyDataSetChanged();
            }
        }


    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // chapter_list must be non-null here and groupPosition must be a valid index. A chapter
        // with null sub_data has 0 children, so getChildView is never asked for it.
        return chapter_list.size() > 0 && chapter_list.get(groupPosition).getSub_data() != null ? chapter_list.get(groupPosition).getSub_data().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Both getGroup and getChild return null. The view methods read rows straight from
        // chapter_list by position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // The group's child views are cached in the row's tag, so a recycled row skips inflating
        // and findViewById.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.catalog_expand_item, null);
            groupViewHolder.catalog_title = convertView.findViewById(R.id.catalog_act_item_tv_title);
            groupViewHolder.catalog_arrow = convertView.findViewById(R.id.catalog_act_item_iv_arrow);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow icon follows the expanded state on every bind, because a recycled row may come
        // from a group in the other state.
        if (isExpanded) {
            groupViewHolder.catalog_arrow.setImageResource(R.mipmap.shouqi_2x);
        } else {
            groupViewHolder.catalog_arrow.setImageResource(R.mipmap.zhankai_2x);
        }
        groupViewHolder.catalog_title.setText(chapter_list.get(groupPosition).getTitle());

        if(isNight){
            groupViewHolder.catalog_title.setTextColor(Color.parseColor("#bcbcbc"));
        }else{
            groupViewHolder.catalog_title.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        // sub_data is non-null here, since getChildrenCount returns 0 children for a chapter whose
        // sub_data is null.
        BookChaptersBean bookChapter = chapter_list.get(groupPosition);
        BookChaptersBean bookAudioBean = bookChapter.getSub_data().get(childPosition);
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.catalog_expand_child_item, null);
            childViewHolder.relayout_root = convertView.findViewById(R.id.relayout_root);
            childViewHolder.view_line=convertView.findViewById(R.id.view_line);
            childViewHolder.catalog_title = convertView.findViewById(R.id.catalog_act_child_item_tv_title);
            childViewHolder.catalog_time = convertView.findViewById(R.id.catalog_act_child_item_tv_time);
            childViewHolder.catalog_size = convertView.findViewById(R.id.catalog_act_child_item_tv_size);
            childViewHolder.catalog_load = convertView.findViewById(R.id.catalog_act_child_item_tv_load);
            childViewHolder.pb_progressbar_download = convertView.findViewById(R.id.pb_progressbar_download);
            childViewHolder.image_free_state = convertView.findViewById(R.id.image_free_state);
            childViewHolder.catalog_play_percent = convertView.findViewById(R.id.catalog_act_child_item_play_percent);
            childViewHolder.image_detail_play = convertView.findViewById(R.id.image_detail_play);
            convertView.setTag(childViewHolder);
        } else {
            // A recycled row still shows its last item's markers and background. Later branches
            // only set some of these for some states, so they are reset first. For example, a row
            // that showed the playing icon would otherwise keep it for an item that is not
            // playing.
            childViewHolder = (ChildViewHolder) convertView.getTag();
            childViewHolder.image_free_state.setVisibility(View.GONE);
            childViewHolder.view_line.setVisibility(View.VISIBLE);
            childViewHolder.catalog_play_percent.setVisibility(View.GONE);
            childViewHolder.image_detail_play.setVisibility(View.GONE);
            childViewHolder.relayout_root.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        final int isFree = bookAudioBean.getIs_free();

        // info is read without a null check and must have been set before the list draws children.
        final int isBuyed = info.getIs_buyed();
        int tushuType = info.getTushu_type();
        childViewHolder.catalog_title.setText(chapter_list.get(groupPosition).getSub_data().get(childPosition).getTitle());
        childViewHolder.catalog_time.setText(mContext.getString(R.string.catalog_frag_time) +chapter_list.get(groupPosition).getSub_data().get(childPosition).getAudio_time_slot_fmt());
        childViewHolder.catalog_size.setText(mContext.getString(R.string.catalog_frag_size) + chapter_list.get(groupPosition).getSub_data().get(childPosition).getAudio_size_fmt());


        // PDF and TXT books have no playing time
        if (tushuType == 2 || tushuType == 3) {
            childViewHolder.catalog_time.setVisibility(View.GONE);
            childViewHolder.view_line.setVisibility(View.GONE);
        } else {
            childViewHolder.catalog_time.setVisibility(View.VISIBLE);

        }
        // states: 0 new, 1 downloading, 2 waiting, 3 downloaded, 4 paused
        switch (bookAudioBean.getState()) {
            case 0:

                // For a new item, the free marker shows only on a book that is not bought.
                if ((isBuyed == 0) && 1 == isFree) {
                    childViewHolder.image_free_state.setVisibility(View.VISIBLE);
                }
                childViewHolder.catalog_load.setImageResource(R.mipmap.icon_xiazai);
                childViewHolder.catalog_load.setVisibility(View.VISIBLE);
                childViewHolder.pb_progressbar_download.setVisibility(View.GONE);
                break;
            case 1:
                childViewHolder.relayout_root.setBackgroundColor(mContext.getResources().getColor(R.color.wait_download));
                childViewHolder.pb_progressbar_download.setVisibility(View.VISIBLE);
                childViewHolder.pb_progressbar_download.setProgress(bookAudioBean.getProgress());
                childViewHolder.catalog_load.setVisibility(View.GONE);

                break;
            case 2:
                childViewHolder.relayout_root.setBackgroundColor(mContext.getResources().getColor(R.color.wait_download));
                childViewHolder.catalog_load.setImageResource(R.mipmap.icon_wait);
                childViewHolder.catalog_load.setVisibility(View.VISIBLE);
                childViewHolder.pb_progressbar_download.setVisibility(View.GONE);

                break;
            case 3:
                childViewHolder.catalog_load.setImageResource(R.mipmap.icon_xiazai_over);
                childViewHolder.catalog_load.setVisibility(View.VISIBLE);
                childViewHolder.pb_progressbar_download.setVisibility(View.GONE);

                break;
            case 4:
                childViewHolder.catalog_load.setImageResource(R.mipmap.icon_wait);
                childViewHolder.pb_progressbar_download.setVisibility(View.GONE);
                childViewHolder.relayout_root.setBackgroundColor(mContext.getResources().getColor(R.color.wait_download));
                childViewHolder.catalog_load.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (1 == isBuyed) {
            childViewHolder.catalog_title.setTextColor(color_505856);
        } else if (isBuyed == 0) {
            if (1 == isFree) {
                childViewHolder.catalog_title.setTextColor(color_505856);
            } else if (isFree == 0) {
                childViewHolder.catalog_title.setTextColor(color_919191);
            }
        }
        // Shown for every free item, whatever its state or the purchase.
        if (1 == isFree) {
            childViewHolder.image_free_state.setVisibility(View.VISIBLE);

        }

        // The fraction is scaled to a percent and rounded through the two-decimal format. For
        // example, 0.4567 gives 45.67, which formats as "45.67", and the text shows 45.67%. For
        // 0.5 the text shows 50.0%, because the formatted "50.00" is parsed back into a double.
        // Locale.US keeps the decimal point a dot so Double.valueOf can parse the formatted text.
        if (bookAudioBean.getPlaySeekPercent() > 0) {
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            double percent = Double.valueOf(df.format(Double.valueOf(bookAudioBean.getPlaySeekPercent()) * 100));
            childViewHolder.catalog_play_percent.setText("已播放至" + percent + "%");
            childViewHolder.catalog_play_percent.setVisibility(View.VISIBLE);

        } else {
            childViewHolder.catalog_play_percent.setVisibility(View.GONE);
        }

        if (bookAudioBean.isPlaying()) {
            childViewHolder.image_detail_play.setVisibility(View.VISIBLE);
            childViewHolder.catalog_title.setTextColor(textColor);
        } else {
            childViewHolder.image_detail_play.setVisibility(View.GONE);
            childViewHolder.catalog_title.setTextColor(color_black);
        }
        // The listener is set again on every bind, so it always captures the item and positions
        // this row now shows, not those of the row it was recycled from.
        childViewHolder.relayout_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged out, the first two items of the first group open the login screen instead
                // of downloading or playing.
                if (!MyApplication.getLoginState() && groupPosition == 0 && childPosition < 2) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // Bought books handle every chapter. Unbought books act only on free chapters
                    // (is_free 1), and paid ones show a toast. Other is_buyed or is_free values do
                    // nothing. The bought state is read at the tap, as paying does not redraw the rows.
                    if (1 == info.getIs_buyed()) {
                        setDownstate(bookAudioBean, info, bookAudioBean);
                        notifyDataSetChanged();
                    } else if (info.getIs_buyed() == 0) {

                        switch (bookAudioBean.getIs_free()) {

                            case 0:
                                Toast.makeText(mContext, "只有购买后才可以下载哦!", Toast.LENGTH_LONG).show();
                                break;
                            case 1:
                                setDownstate(bookAudioBean, info, bookAudioBean);
                                notifyDataSetChanged();
                                break;
                        }
                    }
                }
            }

        });


        // This runs last, so its title colour replaces the purchase-based and playing colours set
        // above.
        if(isNight){
            childViewHolder.catalog_title.setTextColor(Color.parseColor("#bcbcbc"));
            childViewHolder.catalog_time.setTextColor(Color.parseColor("#bcbcbc"));
            childViewHolder.catalog_size.setTextColor(Color.parseColor("#bcbcbc"));
        }else{
            childViewHolder.catalog_title.setTextColor(mContext.getResources().getColor(R.color.black));
            childViewHolder.catalog_time.setTextColor(mContext.getResources().getColor(R.color.gray));
            childViewHolder.catalog_size.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        return convertView;
    }


    /**
     * Both callers pass the same object as bookAudioBean and bookAudio. State 0 is queued, after a
     * dialog when not on Wi-Fi. State 1 is paused and becomes 4. State 2 is removed from the queue
     * and becomes 0. State 3 opens the player or reader for the book type. State 4 is queued
     * again. Any other state does nothing. The caller redraws afterwards.
     */
    private void setDownstate(BookChaptersBean bookAudioBean, BookInfoBean info, BookChaptersBean bookAudio) {
        switch (bookAudioBean.getState()) {
            case 0:
                // 2 is the Wi-Fi network type; otherwise ask before downloading
                if (2 != NetworkUtil.getNetworkType()) {
                    showDialog(mContext, info, bookAudio);
                } else {
                    // Setting state 2 before the service starts lets the redraw that follows show
                    // the waiting icon at once.
                    bookAudioBean.setState(2);
                    DownloadData downloadData = new DownloadData(info, bookAudio);
                    if (downloadData != null) {
                        // The item goes into the static DownloadService.initThreads list before
                        // the service is started with the action that names that list.
                        DownloadService.initThreads.add(downloadData);
                        Intent intent = new Intent(mContext, DownloadService.class);
                        intent.setAction("action_init_download_list");
                        mContext.startService(intent);
                    }

                }
                break;
            case 1:
                // The item is marked paused (4) locally. The service gets the chapter through the
                // "BookChaptersBean" extra with the pause action.
                bookAudioBean.setState(4);
                DownloadData downloadData = new DownloadData(info, bookAudio);
                if (downloadData != null) {
                    Intent intent = new Intent(mContext, DownloadService.class);
                    intent.putExtra("BookChaptersBean", bookAudio);
                    intent.setAction("action_pause_thread");
                    mContext.startService(intent);
                }
                break;
            case 2:

                ArrayList<BookChaptersBean> deleteList = new ArrayList<>();
                deleteList.add(bookAudioBean);
                // The items to delete go through the static delete_param map, keyed by the action
                // name, rather than through the intent.
                DownloadService.delete_param.put("action_delete_threads", deleteList);
                Intent intent_delete = new Intent(mContext, DownloadService.class);
                intent_delete.setAction("action_delete_threads");
                mContext.startService(intent_delete);
                // Back to state 0, so the next tap goes through the new-item path again.
                bookAudioBean.setState(0);
                notifyDataSetChanged();
                break;
            case 3:
                int bookType = info.getTushu_type();
                // Type 1 is audio. The player gets a BookPlayParam built from the book's info and
                // this chapter's fields, including the local file path.
                if (bookType == 1) {
                    Intent intent = new Intent(mContext, BookPlayerActivity.class);
                    BookPlayParam bookPlayParam = new BookPlayParam();
                    bookPlayParam.setAuthor_id(info.getAuthor_id());
                    bookPlayParam.setLrc(bookAudioBean.getAudio_lrc());
                    bookPlayParam.setTitle(info.getTitle());
                    bookPlayParam.setSub_title(bookAudioBean.getTitle());
                    bookPlayParam.setCoverUrl(info.getTushu_cover());
                    bookPlayParam.setTushu_id(bookAudioBean.getTushu_id());
                    bookPlayParam.setAuto_id(bookAudioBean.getAuto_id());
                    bookPlayParam.setAudio_time(bookAudioBean.getAudio_time_slot_fmt());
                    bookPlayParam.setLocalpath(bookAudio.getLocalPath());
                    bookPlayParam.setAudio_url(bookAudioBean.getAudio_path_android());
                    intent.putExtra("BookPlayParam", bookPlayParam);
                    intent.putExtra("cate_id", cate_id);
                    // When the list is shown in PlayChapterActivity, the player intent is also
                    // returned as that activity's result before it finishes.
                    if (mContext instanceof PlayChapterActivity) {
                        mContext.setResult(Activity.RESULT_OK, intent);
                        // Opened from the mini player (not for a result): nobody takes the result, so play here
                        if (mContext.getCallingActivity() == null) {
                            mContext.startActivity(intent);
                        }
                        mContext.finish();
                    } else {
                        mContext.startActivity(intent);
                    }
                } else if (bookType == 2) {
                    // Type 2 opens a PDF from the local PDF folder, under the file name taken from
                    // the item's URL. An empty URL does nothing.
                    if (bookAudioBean != null && !TextUtils.isEmpty(bookAudioBean.getPdf_url())) {
                        if (mContext instanceof PlayChapterActivity) {
                            mContext.finish();
                        }
                        String name = StringUtil.extractFilename(bookAudioBean.getPdf_url());
                        Intent intent = new Intent(mContext, PDFReaderActivity.class);
                        intent.putExtra("pdfFilePathKey", FileUtil.LOCAL_PDF_PATH + File.separator + name);
                        intent.putExtra("title_txt_key", bookAudioBean.getTitle());
                        mContext.startActivity(intent);
                    }
                } else if (bookType == 3) {
                    // Type 3 does the same for text files from the local TXT folder.
                    if (bookAudioBean != null && !TextUtils.isEmpty(bookAudioBean.getTxtUrl())) {
                        if (mContext instanceof PlayChapterActivity) {
                            mContext.finish();
                        }
                        String name = StringUtil.extractFilename(bookAudioBean.getTxtUrl());
                        Intent intent = new Intent(mContext, TXTFileReaderActivity.class);
                        intent.putExtra("txtFilePathKey", FileUtil.LOCAL_TXT_PATH + File.separator + name);
                        intent.putExtra("title_txt_key", bookAudioBean.getTitle());
                        mContext.startActivity(intent);
                    }

                }
                break;
            // Resuming a paused item queues it the same way as a new item. There is no network
            // check, and the state is not changed here.
            case 4:

                DownloadData download = new DownloadData(info, bookAudio);
                if (download != null) {
                    DownloadService.initThreads.add(download);
                    Intent intent = new Intent(mContext, DownloadService.class);
                    intent.setAction("action_init_download_list");
                    mContext.startService(intent);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Holds the group row's views in its tag for reuse.
     */
    class GroupViewHolder {
        private TextView catalog_title;
        private ImageView catalog_arrow;
    }

    /**
     * Holds the child row's views in its tag. getChildView resets several of them when a row is
     * recycled.
     */
    class ChildViewHolder {
        private TextView catalog_title;
        private TextView catalog_time;
        private TextView catalog_size;
        private TextView catalog_play_percent;
        private ImageView catalog_load;
        private RoundProgressBar pb_progressbar_download;
        private ImageView image_free_state;
        private ImageView image_detail_play;
        private RelativeLayout relayout_root;
        private View view_line;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @SuppressLint("InflateParams")
    private void showDialog(Activity activity, final BookInfoBean info, final BookChaptersBean bookAudio) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_confire, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        TextView w_message = view.findViewById(R.id.w_confirm_message);
        TextView w_delete_ok = view.findViewById(R.id.w_delete_ok);
        TextView w_delete_cancel = view.findViewById(R.id.w_delete_cancel);
        w_message.setText("非WIFI网络下.可能产生流量费用,\n请确认是否下载?");
        w_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vs) {
                dialog.dismiss();
            }
        });
        w_delete_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is closed first, then the item is queued and the service is started.
                dialog.dismiss();
                DownloadData downloadData = new DownloadData(info, bookAudio);

                DownloadService.initThreads.add(downloadData);
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.setAction("action_init_download_list");
                mContext.startService(intent);

            }
        });
        dialog.show();
    }


}
