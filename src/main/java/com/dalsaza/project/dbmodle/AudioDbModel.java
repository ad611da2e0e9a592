/*
 * Maps one row of audioTable to the AudioDbModel fields and back. The cursor constructor fills the
 * fields from the current row by column name. toContentValues and updateContentValues build
 * identical ContentValues holding all fifteen projection columns, so an update rewrites every
 * column, audio_id included. Several fields have names unlike their columns, so the pairings
 * repeated in these three places are what tie each field to its column.
 */
package com.dalsaza.project.dbmodle;

import android.content.ContentValues;
import android.database.Cursor;

public class AudioDbModel {
	// Table Name
	public static final String TABLE_NAME = "audioTable";
	// Table columns
	public static final String AUDIO_ID = "audio_id";
	public static final String SHORT_CHINESE = "short_chinese";
	public static final String SHORT_ENGLISH = "short_english";
	public static final String LONG_CHINESE = "long_chinese";
	public static final String LONG_ENGLISH = "long_english";
	public static final String FILE_URL = "file_url";
	public static final String HIGHLIGHT_WORDS = "highlight_words";
	public static final String SINAWEIBO_ID = "sinaweiboid";
	public static final String NO_Practice = "nopractice";
	public static final String Avatar_Url = "avatar_url";
	public static final String SPEAKER_NAME = "speaker_name";
	public static final String IS_FAV = "is_fav";
	public static final String LM_URL = "lm_url";
	public static final String DIC_URL = "dic_url";
	public static final String WORDS = "words";

	// Property aliases
	public static final String[] projection = { AUDIO_ID, SHORT_CHINESE,
			SHORT_ENGLISH, LONG_CHINESE, LONG_ENGLISH, FILE_URL,
			HIGHLIGHT_WORDS, SINAWEIBO_ID, NO_Practice, Avatar_Url,
			SPEAKER_NAME, IS_FAV, LM_URL, DIC_URL, WORDS };

	public int audioId;
	/**
	 * PhraseCN and PhraseEN are held in the short_chinese and short_english columns, and
	 * SentenceCN and SentenceEN in long_chinese and long_english.
	 */
	public String PhraseCN;
	public String PhraseEN;
	public String SentenceCN;
	public String SentenceEN;
	public String fileUrl;
	public String highlightWords;
	public String sinaweiboid; // 新浪微博ID
	public int nopractice; // 是否可以练习
	public String avatar_url;// 语音的老师头像的uil
	public String speaker_name;// 说话者的名字
	public int is_fav;// 是否已经被用户收藏
	public String Lm_url;
	public String Dic_url;
	public String words;

	public AudioDbModel() {

	}

	/*
	 * Create Content Value instance
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		// Puts all fifteen fields under their column constants. The int fields audioId, nopractice
		// and is_fav go in as integers, and null String fields as null values.
		ContentValues contentValues = new ContentValues();
		contentValues.put(AUDIO_ID, audioId);
		contentValues.put(SHORT_CHINESE, PhraseCN);
		contentValues.put(SHORT_ENGLISH, PhraseEN);
		contentValues.put(LONG_CHINESE, SentenceCN);
		contentValues.put(LONG_ENGLISH, SentenceEN);
		contentValues.put(FILE_URL, fileUrl);
		contentValues.put(HIGHLIGHT_WORDS, highlightWords);
		contentValues.put(SINAWEIBO_ID, sinaweiboid);
		contentValues.put(NO_Practice, nopractice);
		contentValues.put(Avatar_Url, avatar_url);
		contentValues.put(SPEAKER_NAME, speaker_name);
		contentValues.put(IS_FAV, is_fav);
		contentValues.put(LM_URL, Lm_url);
		contentValues.put(DIC_URL, Dic_url);
		contentValues.put(WORDS, words);
		return contentValues;
	}

	/**
	 * Builds the same fifteen keys as toContentValues, so an update made with it overwrites
	 * audio_id and is_fav too, not only the text fields.
	 */
	public ContentValues updateContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(AUDIO_ID, audioId);
		contentValues.put(SHORT_CHINESE, PhraseCN);
		contentValues.put(SHORT_ENGLISH, PhraseEN);
		contentValues.put(LONG_CHINESE, SentenceCN);
		contentValues.put(LONG_ENGLISH, SentenceEN);
		contentValues.put(FILE_URL, fileUrl);
		contentValues.put(HIGHLIGHT_WORDS, highlightWords);
		contentValues.put(SINAWEIBO_ID, sinaweiboid);
		contentValues.put(NO_Practice, nopractice);

		contentValues.put(Avatar_Url, avatar_url);
		contentValues.put(SPEAKER_NAME, speaker_name);
		contentValues.put(IS_FAV, is_fav);
		contentValues.put(LM_URL, Lm_url);
		contentValues.put(DIC_URL, Dic_url);
		contentValues.put(WORDS, words);
		return contentValues;
	}

	/**
	 * The cursor must be positioned on a row and contain every projection column. Each column is
	 * located by name, so a query may list the columns in any order.
	 */
	public AudioDbModel(Cursor cursor) {
		audioId = cursor.getInt(cursor.getColumnIndex(AUDIO_ID));
		PhraseCN = cursor.getString(cursor.getColumnIndex(SHORT_CHINESE));
		PhraseEN = cursor.getString(cursor.getColumnIndex(SHORT_ENGLISH));
		SentenceCN = cursor.getString(cursor.getColumnIndex(LONG_CHINESE));
		SentenceEN = cursor.getString(cursor.getColumnIndex(LONG_ENGLISH));
		fileUrl = cursor.getString(cursor.getColumnIndex(FILE_URL));
		highlightWords = cursor.getString(cursor
				.getColumnIndex(HIGHLIGHT_WORDS));
		sinaweiboid = cursor.getString(cursor.getColumnIndex(SINAWEIBO_ID));
		// nopractice and is_fav are read back with getInt, matching the ints that toContentValues
		// stores for them.
		nopractice = cursor.getInt(cursor.getColumnIndex(NO_Practice));
		avatar_url = cursor.getString(cursor.getColumnIndex(Avatar_Url));
		speaker_name = cursor.getString(cursor.getColumnIndex(SPEAKER_NAME));
		is_fav = cursor.getInt(cursor.getColumnIndex(IS_FAV));
		Lm_url = cursor.getString(cursor.getColumnIndex(LM_URL));
		Dic_url = cursor.getString(cursor.getColumnIndex(DIC_URL));
		words = cursor.getString(cursor.getColumnIndex(WORDS));
	}

}
