package com.module.basemvp;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ToastUtil;

import com.module.R;

/** The host's base for screens whose pages have presenters (P: the screen's own presenter type). */
public abstract class BaseMVPActivity<P> extends AppCompatActivity {

    /** A page's request failed with this code; show tells the user. */
    public void handleError(String errCode, boolean show) {
        if (show) ToastUtil.show(this, getString(R.string.request_failed, errCode));
    }
}
