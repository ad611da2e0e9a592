/*
 * Callback contract for voice actions (record, replay, play and change), each handed the LrcInfo
 * it concerns.
 */
package com.dalsaza.project.interfaces;

import com.dalsaza.project.entity.LrcInfo;

public interface Voicelistener {
        public void record(LrcInfo info);
        public void replay(LrcInfo info);
        public void play(LrcInfo info);
        public void change(LrcInfo info);
}
