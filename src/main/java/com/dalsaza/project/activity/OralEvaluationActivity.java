/*
 * Lists the English lines of a book's lyric file so the user can practise speaking each one. The
 * lines are read through LrcUtil from the BookPlayParam passed in the intent, and lines with empty
 * English text are removed. The adapter is given this activity as its BookAudioPlaySeek.
 * noticePlaySeek then scrolls the list to the line that matches the playback time. The
 * IVoiceActionListener callbacks have empty bodies here.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalsaza.project.R;
import com.dalsaza.project.adapter.OralEvaluationAdapter;
import com.dalsaza.project.entity.AudioInfo;
import com.dalsaza.project.entity.LrcInfo;
import com.dalsaza.project.util.LrcUtil;
import com.dalsaza.project.util.audioplay.BookAudioPlaySeek;
import com.dalsaza.project.util.audioplay.BookPlayParam;
import com.lansalix.recognition.interfaces.IVoiceActionListener;

import java.util.ArrayList;
import java.util.List;

public class OralEvaluationActivity extends BaseActivity implements IVoiceActionListener, BookAudioPlaySeek{

    private ImageView w_back;

    private ListView list_oral;

    private OralEvaluationAdapter adapter;

    private List<LrcInfo> lrcInfos;

    private BookPlayParam bookPlayerParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral_evaluation);
        initView();
        initData();
    }

    private void initView(){
        list_oral = (ListView) findViewById(R.id.list_oral);
        w_back = (ImageView) findViewById(R.id.w_back);
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent != null) {
            bookPlayerParam = (BookPlayParam) intent.getSerializableExtra("BookPlayParam");
            if(bookPlayerParam != null){
                // Lines without English text are gathered first and removed after the loop, since
                // removing inside the for-each would break the iteration. If no lines are read, no
                // adapter is set and the list stays empty.
                lrcInfos = LrcUtil.readLRCByDB(bookPlayerParam.getLrc());
                if(lrcInfos != null && lrcInfos.size() > 0){
                    List<LrcInfo> temp = new ArrayList<>();
                    for(LrcInfo lrcInfo : lrcInfos){
                        if(TextUtils.isEmpty(lrcInfo.getLrcStr_en())){
                            temp.add(lrcInfo);
                        }
                    }
                    lrcInfos.removeAll(temp);
                    adapter = new OralEvaluationAdapter(this, lrcInfos, bookPlayerParam);
                    adapter.setBookAudioPlaySeek(this);
                    list_oral.setAdapter(adapter);
                }
            }
        }
        w_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * play, change, record and replay are required by IVoiceActionListener but have empty bodies,
     * so voice events have no effect on this screen.
     */
    @Override
    public void play(AudioInfo task) {
    }

    @Override
    public void change(AudioInfo task) {

    }

    @Override
    public void record(AudioInfo task) {

    }

    @Override
    public void replay(AudioInfo task) {

    }

    @Override
    public void noticePlaySeek(int auto_id, int time, double percent) {
        if(lrcInfos != null ){
            for(int i = 0 ; i< lrcInfos.size() ; i++){
                LrcInfo lrcInfo = lrcInfos.get(i);
                long timeNow = lrcInfo.getTime();
                if(i < lrcInfos.size()-1){
                    LrcInfo lrcinfo_next = lrcInfos.get(i+1);
                    long timeNext = lrcinfo_next.getTime();
                    if(time >= timeNow && time < timeNext){
                        if(i != 0){
                            list_oral.setSelection(i - 1);
                            return;
                        }else{
                            list_oral.setSelection(i);
                            return;
                        }
                    }
                }else if(i == lrcInfos.size()-1 && time >= timeNow){
                    list_oral.setSelection(i);
                    return;
                }
            }
        }
    }
}
