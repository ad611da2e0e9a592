/*
 * Shows the recommend layout in a window with its title bar removed. requestWindowFeature is
 * called before setContentView, because the window feature only takes effect when it is requested
 * before content is set.
 */
package com.js.yingyukouyujinghua;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalsaza.project.R;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend);
        init();
    }

    private void init() {
    }

    public void onClick(View v) {

    }
}
