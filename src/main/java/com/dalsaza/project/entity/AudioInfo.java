/*
 * Serializable holder for one practice item: a phrase and a sentence in Chinese and English,
 * highlight data, an audio file, speaker details, the LmFile and DicFile names, a words list, and
 * the flags is_fav, NoPractice and isOffline. Apart from WordsList() and toString, the methods are
 * plain getters and setters. WordsList() turns the raw words-list string into an array, while
 * getWordsList returns the string unchanged.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;

public class AudioInfo implements Serializable {
	// "ID": 57,
	// "PhraseCN": "心理学",
	// "PhraseEN": "psychology",
	// "SentenceCN": "心理学是研究人的心理与行为的科学，心理学分科已越来越细化，",
	// "SentenceEN": "Psychology is the scientific study of the human mind and its functions",
	// "HighlightWords": [{
	// "psychology": "7:8"
	// }, {
	// "scientific": "17:18"
	// }],
	// "NoPractice": 0,

	private int ID;
	private String PhraseCN;
	private String PhraseEN;
	private String SentenceCN;
	private String SentenceEN;
	/**
	 * Held as one raw String, even though the sample above shows an array of objects; nothing in
	 * this class parses it.
	 */
	private String HighlightWords;
	private String AudioFile;
	/**
	 * An int flag, whereas isOffline is a boolean.
	 */
	private int is_fav;
	public int getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	private String AvatarUrl;
	private String SpeakerName;
	private String LmFile;
	private String DicFile;
	private String WordsList;

    private int NoPractice;
    /**
     * Its accessors are named isOffline and setOffline.
     */
    private boolean isOffline;

	public int getID() {
		return ID;
	}

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

	public void setID(int iD) {
		ID = iD;
	}

	public String getPhraseCN() {
		return PhraseCN;
	}

	public void setPhraseCN(String phraseCN) {
		PhraseCN = phraseCN;
	}

	public String getPhraseEN() {
		return PhraseEN;
	}

	public void setPhraseEN(String phraseEN) {
		PhraseEN = phraseEN;
	}

	public String getSentenceCN() {
		return SentenceCN;
	}

	public void setSentenceCN(String sentenceCN) {
		SentenceCN = sentenceCN;
	}

	public String getSentenceEN() {
		return SentenceEN;
	}

	public void setSentenceEN(String sentenceEN) {
		SentenceEN = sentenceEN;
	}

	public String getAudioFile() {
		return AudioFile;
	}

	public void setAudioFile(String audioFile) {
		AudioFile = audioFile;
	}

	public String getHighlightWords() {
		return HighlightWords;
	}

	public void setHighlightWords(String highlightWords) {
		HighlightWords = highlightWords;
	}

	public int getNoPractice() {
		return NoPractice;
	}

	public void setNoPractice(int noPractice) {
		NoPractice = noPractice;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}

	public String getSpeakerName() {
		return SpeakerName;
	}

	public void setSpeakerName(String speakerName) {
		SpeakerName = speakerName;
	}

	public String getLmFile() {
		return LmFile;
	}

	public void setLmFile(String lmFile) {
		LmFile = lmFile;
	}

	public String getDicFile() {
		return DicFile;
	}

	public void setDicFile(String dicFile) {
		DicFile = dicFile;
	}

	public String getWordsList() {
		return WordsList;
	}

	public void setWordsList(String wordsList) {
		WordsList = wordsList;
	}

	/**
	 * Shares its name with the field, but returns the words as an array, whereas getWordsList
	 * returns the raw string. It returns null when the string is null or empty. For the string
	 * ["apple","pear"], the text between the first '[' and the first ']' is "apple","pear";
	 * removing the quotes gives apple,pear, which splits into {apple, pear}. Spaces after commas
	 * are kept, so ["a", "b"] gives {"a", " b"}. If there is no ']', the end index is -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	public String[] WordsList() {
		String[] tmp = null;
		if (this.WordsList != null && !this.WordsList.isEmpty()) {
			String words = WordsList.substring(WordsList.indexOf("[") + 1,
					WordsList.indexOf("]"));
			words = words.replace("\"", "");
			tmp = words.split(",");
		}
		return tmp;
	}

	/**
	 * is_fav, NoPractice and isOffline are not included in this output.
	 */
	@Override
	public String toString() {
		return "AudioModel [ID=" + ID + ", PhraseCN=" + PhraseCN
				+ ", PhraseEN=" + PhraseEN + ", SentenceCN=" + SentenceCN
				+ ", SentenceEN=" + SentenceEN + ",HighlightWords="
				+ HighlightWords + ", AudioFile=" + AudioFile + ", AvatarUrl="
				+ AvatarUrl + ", SpeakerName=" + SpeakerName + ",WordsList="
				+ WordsList + ",LmFile = " + LmFile + ",DicFile = " + DicFile
				+ "]";
	}

}
