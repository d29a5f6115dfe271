/*
 * One listener per shop row: the row's position indexes the elkoEshopUrls string array, and the
 * URL found there opens in a viewing activity.
 */
package app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.activity.ActivityEshop;

/**
 * A category of the shop was tapped: its page opens in the browser.
 */
public class EshopItemClickListener implements View.OnClickListener {
    public final ActivityEshop.EshopAdapter adapter;
    public final int position;

    public EshopItemClickListener(ActivityEshop.EshopAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The position must lie inside the array, or an ArrayIndexOutOfBoundsException is thrown;
        // row 2 opens the third URL.
        String url = adapter.context.getResources().getStringArray(R.array.elkoEshopUrls)[position];
        // With no activity that handles ACTION_VIEW for the URL, startActivity throws
        // ActivityNotFoundException, which nothing here catches.
        adapter.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
