/*
 * Shows a plain text file one page at a time. onCreate reads the file path and title from the
 * intent, finds the views, loads the text and shows the first page, then attaches the button
 * listeners. loadBook detects the file's charset and reads up to 8000 characters once into buffer.
 * loadPage and the previous/next handlers then move a character offset, position, through that
 * buffer and give ReadView the text from there on; nothing past that first read is loaded.
 */
package com.dalsaza.project.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaza.project.R;
import com.dalsaza.project.util.CharsetDetector;
import com.dalsaza.project.view.ReadView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TXTFileReaderActivity extends BaseActivity {
    /**
     * Intent extra keys for the file path and the title; the launching code must put the extras
     * under these exact keys.
     */
    public static final String TXT_FILEPATH_KEY = "txtFilePathKey";
    public static final String TITLE_TXT_KEY = "title_txt_key";
    ReadView readView;
    private BufferedReader reader;
    private Button preViewBtn, nextPageBtn;
    private TextView txt_zhangjie_name;
    private Context context;
    private ImageView speeking_iv_tool_back;
    private String txtFilePath = "";
    private String title_txt;
    /**
     * Holds all the text this screen can show, capped at 8000 characters.
     */
    CharBuffer buffer = CharBuffer.allocate(8000);
    /**
     * Offset into buffer where the current page starts; the previous-page handler never lets it
     * drop below 0.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_reader);

        // Order matters: the extras must be read before initData uses them, and initView must run
        // before initData touches the title view and buttons.
        initIntent();

        initView();

        initData();

        initListener();
    }

    private void initIntent() {
        //获取传递TXT文件路径 和 TXT文章名字
        Intent intent = getIntent();
        if (intent != null) {
            txtFilePath = intent.getStringExtra(TXT_FILEPATH_KEY);
            title_txt = intent.getStringExtra(TITLE_TXT_KEY);
        }
    }

    private void initView() {
        speeking_iv_tool_back = (ImageView) findViewById(R.id.speeking_iv_tool_back);//返回
        txt_zhangjie_name = (TextView) findViewById(R.id.txt_zhangjie_name);//title_txt 标题
        preViewBtn = (Button) findViewById(R.id.preViewBtn);//上一页
        nextPageBtn = (Button) findViewById(R.id.nextPageBtn);//下一页
        readView = (ReadView) findViewById(R.id.read_view);//文章TXT文章内容
    }

    private void initListener() {

        speeking_iv_tool_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        preViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });

        nextPageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
    }

    private void initData() {
        // loadBook must run before loadPage, because only loadBook flips buffer and so sets its
        // limit to the amount read.
        context = this;
        //如果title_txt 不为null  显示
        if (!TextUtils.isEmpty(title_txt)) {
            if (txt_zhangjie_name != null) {
                txt_zhangjie_name.setText(title_txt);
            }
        }
        //加载选中的文章
        loadBook(txtFilePath);
        //显示第一页
        loadPage(position);
        //首次加载时 向上翻页Button 不可用
        preViewBtn.setEnabled(false);
    }

    private boolean loadBook(String txtFilePath) {
        boolean returnValue = false;

        if (!TextUtils.isEmpty(txtFilePath)) {
            File file = new File(txtFilePath);
            if (file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    CharsetDetector charsetDetector = new CharsetDetector();
                    // When the detector returns no name, the file is left unread and loadBook
                    // returns false.
                    String charsetName = charsetDetector.guessFileEncoding(file);
                    if (!TextUtils.isEmpty(charsetName)) {
                        Charset charset = Charset.forName(charsetName);
                        reader = new BufferedReader(new InputStreamReader(in,
                                charset));
                        // A single read fills at most the 8000-character buffer. The buffer is then
                        // flipped, so its limit is the number of characters read.
                        reader.read(buffer);
                        buffer.flip();
                        returnValue = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing the underlying stream also ends the reader built on it, so reader is
                    // not read from again.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return returnValue;

    }

    private void previousPage() {
        // Steps back by the value getCharNum returns for the page now shown. For position 1200 and
        // 600 it becomes 600; when position is below that value it is clamped to 0 and the
        // previous button is disabled.
        if (position >= readView.getCharNum()) {
            position -= readView.getCharNum();
        } else {
            position = 0;
            preViewBtn.setEnabled(false);
        }
        loadPage(position);

        // resize is called after the new text is set; nextPage calls it only when text remains at
        // the new offset.
        readView.resize();
        if (!nextPageBtn.isEnabled()) {
            nextPageBtn.setEnabled(true);
        }

    }

    private void nextPage() {
        if (!preViewBtn.isEnabled()) {
            preViewBtn.setEnabled(true);
        }

        // For position 0 and 600 the offset becomes 600; if no text remains there, the next button
        // is disabled.
        int chanum = readView.getCharNum();
        position += chanum;
        if (!loadPage(position)) {
            readView.resize();
        } else {
            nextPageBtn.setEnabled(false);
        }
        // Checked after the new page is set: a value below 400 from getCharNum disables the next
        // button even when text remains.
        if (readView.getCharNum() < 400) {
            nextPageBtn.setEnabled(false);
        }
    }

    // 返回 true 表示已无剩余内容
    private boolean loadPage(int position) {
        // The position must stay between 0 and the limit. Buffer.position throws for values
        // outside that range.
        buffer.position(position);
        boolean noContentLeft = true;
        // length() counts from the position to the limit. For example, position 1200 with limit 8000 gives 6800.
        if (buffer.length() > 0) {
            readView.setText(buffer);
            noContentLeft = false;
        }
        return noContentLeft;

    }

}
