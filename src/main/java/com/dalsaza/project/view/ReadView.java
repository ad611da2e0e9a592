package com.dalsaza.project.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.nio.CharBuffer;

/**
 * 分页阅读TXT的文本框：显示从缓冲区当前位置开始的文字，getCharNum()给出一屏能放下的字数。
 */
public class ReadView extends TextView {

	public ReadView(Context context) {
		super(context);
	}

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the text from the buffer's position up to its limit, without the part never read into it. */
	public void setText(CharBuffer buffer) {
		String text = buffer.toString();
		int end = text.indexOf('\0');
		super.setText(end < 0 ? text : text.substring(0, end));
	}

	/** Number of characters on the lines that fit in the view's height. */
	public int getCharNum() {
		Layout layout = getLayout();
		int height = getHeight() - getTotalPaddingTop() - getTotalPaddingBottom();
		if (layout == null || height <= 0 || getLineHeight() <= 0) {
			return getText().length();
		}
		int lines = Math.min(layout.getLineCount(), Math.max(1, height / getLineHeight()));
		return layout.getLineEnd(lines - 1);
	}

	/** Cuts the shown text to the characters of one page. */
	public void resize() {
		CharSequence text = getText();
		int num = getCharNum();
		if (num < text.length()) {
			super.setText(text.subSequence(0, num));
		}
	}
}
