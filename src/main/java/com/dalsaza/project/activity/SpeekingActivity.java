/*
 * Hosts a voice-actions view for a list of audio items. onCreate takes the list, the starting
 * position and a title from the launching intent, hands the list and position to
 * JSVoiceActionsHelper and shows it inside the container layout. onDestroy resets the helper.
 */
package com.dalsaza.project.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dalsaza.project.R;
import com.dalsaza.project.entity.AudioInfo;
import com.lansalix.recognition.helper.JSVoiceActionsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SpeekingActivity extends BaseActivity {

    /**
     * Static, so the title from the latest launch can still be read through the class after this
     * activity is gone; each new launch overwrites it.
     */
    public static String mTitle = null;
    private JSVoiceActionsHelper voiceActionsHelper = null;
    private int position;
    private ArrayList<AudioInfo> am_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_speeking);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        Intent intent = getIntent();
        // Missing extras give position 0, and a null title and list.
        position = intent.getIntExtra("position", 0);
        mTitle = intent.getStringExtra("title");
        am_list = (ArrayList<AudioInfo>) intent.getSerializableExtra("audiosList");
        voiceActionsHelper = new JSVoiceActionsHelper(this,
                getSupportFragmentManager(), am_list);
        voiceActionsHelper.setAudioModels(am_list);
        voiceActionsHelper.setCurPosition(position);
        voiceActionsHelper.showAt(container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        voiceActionsHelper.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SpeekingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SpeekingActivity");
        MobclickAgent.onPause(this);
    }
}
