/*
 * Hosts a voice practice screen for one audio item chosen from a list passed in by the starting
 * intent. onCreate reads the position, title and audio list from the intent extras, hands them to
 * a VoiceActionsHelper, and shows it inside the container layout; onDestroy resets that helper.
 */
package com.js.yingyukouyujinghua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.dalsaza.project.R;
import com.dalsaza.project.json.response.AudioModel;
import com.lansalix.recognition.helper.VoiceActionsHelper;

import java.util.ArrayList;

public class SpeekingActivity extends Activity{

    private String mTitle = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_speeking);

        voiceActionsHelper = new VoiceActionsHelper(this);

        RelativeLayout container = (RelativeLayout)findViewById(R.id.container);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, selecting the first entry of the list.
        position = intent.getIntExtra("position", 0);

        mTitle = intent.getStringExtra("title");
        am_list = (ArrayList<AudioModel>) intent.getSerializableExtra("audiosList");

        voiceActionsHelper.setTitle(mTitle);
        voiceActionsHelper.setCurAudioModel(am_list.get(position));
        voiceActionsHelper.setAudioModels(am_list);
        voiceActionsHelper.showAt(container);

    }

    private VoiceActionsHelper voiceActionsHelper = null ;
    private ArrayList<AudioModel> am_list ;
    private int position;

	@Override
	protected void onDestroy() {
		super.onDestroy();
        voiceActionsHelper.reset();
	}
}
