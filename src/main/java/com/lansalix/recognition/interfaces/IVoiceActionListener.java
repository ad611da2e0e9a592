package com.lansalix.recognition.interfaces;

import com.dalsaza.project.entity.AudioInfo;

/**
 * Button events of VoiceActionsWidget: play the sentence, change to another sentence, record the
 * user's voice and replay the recording.
 */
public interface IVoiceActionListener {

    void play(AudioInfo task);

    void change(AudioInfo task);

    void record(AudioInfo task);

    void replay(AudioInfo task);
}
