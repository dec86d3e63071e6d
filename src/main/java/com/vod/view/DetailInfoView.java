package com.vod.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.request.result.AssetData;
import com.vod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The detail screen's texts: title, year · country · language · score, update note and synopsis. */
public class DetailInfoView extends LinearLayout {
    private String contentId = "";
    private String playType = "";

    public DetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the title's texts, for the given play type. */
    public void bind(AssetData asset, String playType) {
        this.playType = playType;
        ((TextView) findViewById(R.id.mTextTitle)).setText(asset.getName());
        List<String> facts = new ArrayList<>();
        for (String fact : new String[] {asset.getReleaseTime(), asset.getOriginalCountry(), asset.getLanguage()}) {
            if (fact != null && !fact.isEmpty()) facts.add(fact);
        }
        if (asset.getScore() > 0) facts.add(String.format(Locale.ROOT, "★ %.1f", asset.getScore()));
        ((TextView) findViewById(R.id.mTextInfo)).setText(String.join("  ·  ", facts));
        ((TextView) findViewById(R.id.mTextDesc)).setText(asset.getDescription());
    }

    /** The id of the title or season the view shows. */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /** A newly chosen season: its episode count goes in the update note. */
    public void setNewSelect(AssetData asset) {
        ((TextView) findViewById(R.id.mTextUpdate)).setText(
                getContext().getString(R.string.detail_temp_set, asset.getUpdateCount()));
    }
}
