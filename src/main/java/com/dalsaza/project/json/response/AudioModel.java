/*
 * Serializable data holder for one audio record: paired Chinese and English phrase and sentence
 * texts, speaker details, audio and support file names, and a words list kept as raw bracketed
 * text that WordsList() turns into an array.
 */
package com.dalsaza.project.json.response;

import java.io.Serializable;

public class AudioModel implements Serializable {
    public  int ID;
    public  String PhraseCN;
    public  String PhraseEN;
    public  String SentenceCN;
    public  String SentenceEN;
    public  String AudioFile;
    public  String AvatarUrl;
    public  String SpeakerName; // 录音人
    public  String HighlightWords;
    public  int is_fav;
		public int NoPractice; //是否已经练习1表示未练习 0表示已经练习
	
    /**
     * Raw text in the bracketed, quoted form that WordsList() parses.
     */
    public  String WordsList;
    public  String LmFile;
    public  String DicFile;

    // 将形如 ["a","b"] 的单词列表解析为数组
    public String[] WordsList(){
    	String[] words = null;

    	// Returns null, not an empty array, when the raw text is null or empty.
    	if(WordsList==null || WordsList.isEmpty() )
    		return words;

    	// Takes the text between the first [ and the first ], strips quotes and splits on commas,
    	// so ["a","b"] gives {a, b}. Spaces after commas are kept. The text must hold a [ before a
    	// ], or substring throws.
    	String temp = WordsList.substring(WordsList.indexOf("[") + 1, WordsList.indexOf("]"));
    	temp = temp.replace("\"", "");
    	words = temp.split(",");

    	return words;
    }

    @Override
    public String toString() {
        return "AudioModel [ID=" + ID + ", PhraseCN=" + PhraseCN
                + ", PhraseEN=" + PhraseEN + ", SentenceCN=" + SentenceCN
                + ", SentenceEN=" + SentenceEN
                + ",HighlightWords=" + HighlightWords
                + ", AudioFile=" + AudioFile
                + ", AvatarUrl=" + AvatarUrl + ", SpeakerName=" + SpeakerName
                + ",WordsList=" + WordsList
                + ",LmFile = "		+ LmFile
                + ",DicFile = "	+ DicFile + "]";
    }

}
