/*
 * Displays a PDF whose path and title come from the launching intent. onCreate reads the extras,
 * finds the views, opens the file with MuPDFCore and, when the document has pages, adds a
 * MuPDFReaderView paged by a MuPDFPageAdapter to the layout, then wires the back button to finish.
 * The core lives in a field shared by openFile, the reader's page-move callback and onDestroy,
 * which releases it.
 */
package com.dalsaza.project.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.dalsaza.project.R;

import java.io.File;

/**
 * 功能描述:pdf 阅读
 */
public class PDFReaderActivity extends BaseActivity{
    /** pdf 文件路径*/
    public  static final String PDF_FILEPATH_KEY="pdfFilePathKey";
    /** 标题*/
    public  static final String TITLE_TXT_KEY="title_txt_key";
    private ImageView speeking_iv_tool_back;
    /** pdf路径地址*/
    private String pdfFilePath="";
    /** pdf解析核心*/
    private MuPDFCore core ;
    private Context context;

    private RelativeLayout pdflayout;
    private MuPDFReaderView mDocView;
    private int pageNumber=0;
    private int pageCount=0;
    private TextView txt_zhangjie_name;
    private String title_txt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        // initIntent must run before initData, which reads pdfFilePath and title_txt, and initView
        // must run before it too, since initData adds the reader to pdflayout and fills the title
        // view.
        initIntent();
        initView();
        initData();
        initListener();
    }


    private void initView() {
        speeking_iv_tool_back= (ImageView) findViewById( R.id.speeking_iv_tool_back);
        pdflayout= (RelativeLayout) findViewById(R.id.pdflayout);
        txt_zhangjie_name= (TextView) findViewById(R.id.txt_zhangjie_name);
    }


    private void initData() {
        context=PDFReaderActivity.this;

        // A missing or empty path extra skips the reader entirely and leaves the layout empty, but
        // the title below is still applied.
        if(!TextUtils.isEmpty(pdfFilePath)){
            File file = new File(pdfFilePath);
            if(file.exists()){
                // The core is opened with the same raw path that the existence check above uses.
                core=openFile(pdfFilePath);
                // A page count of 0 or -1 means there is nothing to show, so the native core is
                // released at once and the null value keeps the reader from being built.
                if( core != null && (core.countPages() == 0 || core.countPages() == -1) ){
                    core.onDestroy();
                    core =null;
                }
                if (core != null) {
                    mDocView= new MuPDFReaderView(PDFReaderActivity.this){
                        @Override
                        protected void onMoveToChild(int i) {
                            // Ignores page moves once onDestroy has set the core to null.
                            if( core == null )	return;
                            super.onMoveToChild(i);
                        }
                    };
                    mDocView.setAdapter(new MuPDFPageAdapter(context, core));
                    pdflayout.addView(mDocView);

                }
            }



        }

        // The title is set only when the extra was present and non-empty.
        if(!TextUtils.isEmpty(title_txt)&& txt_zhangjie_name!=null){
            txt_zhangjie_name.setText(title_txt);
        }


    }

    private void initListener() {
        speeking_iv_tool_back.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        } );

    }


    private void initIntent() {
        Intent intent=getIntent();
        if(intent!=null){
            pdfFilePath=intent.getStringExtra(PDF_FILEPATH_KEY);
            title_txt=intent.getStringExtra(TITLE_TXT_KEY);
        }
    }



    private MuPDFCore openFile(String path) {

        int lastSlashPos = path.lastIndexOf('/');
        // From here on, pdfFilePath holds only the file name: "/sdcard/docs/b.pdf" becomes
        // "b.pdf", and a path with no slash is kept whole. The core itself is opened with the full
        // path argument.
        pdfFilePath = new String(lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1));
        try {
            // The new core is also stored in the field. Any exception while opening yields null,
            // and initData then shows no pages.
            core = new MuPDFCore(context, path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return core;
    }


    @Override
    protected void onDestroy() {

            // The native document is released before the activity is torn down, and the null also
            // stops later page moves.
            if (core != null)
                core.onDestroy();
        core = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
