/*
 * Lists shop product categories in a grid, pairing each title from a string array with the icon at
 * the same index. onCreate reads the theme flag, picks the matching layout and icon set, and hands
 * both arrays to the inner adapter, whose cells read the same flag for their layout. Taps on a
 * cell go to a listener built from the adapter and position, and the left control closes the
 * screen.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.activity.ControlBoxFragmentActivity;
import app.activity.EshopItemClickListener;

import app.prefs.FeatureFlags;

public class ActivityEshop extends ControlBoxFragmentActivity {

    public GridView eshopList;
    public EshopAdapter adapter;
    public String[] titles;
    public int[] icons;
    /**
     * The flag is set in onCreate before the adapter exists and is read by getView on each bind,
     * so the screen and its cells follow one theme.
     */
    public boolean whiteTheme = false;

    public class EshopAdapter extends BaseAdapter {

        public Context context;
        public String[] titles;
        public int[] icons;

        public EshopAdapter(Context context, String[] titles, int[] icons) {
            this.context = context;
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            // The count comes from titles alone, so the string array must have no more entries
            // than icons, or icons[position] throws for the extra rows.
            return titles.length;
        }

        @Override
        public Object getItem(int pos) {
            // No item or id is provided. Clicks go through the per-view listener attached in
            // getView.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only a null convertView is inflated. The text, icon and listener below are rebound
            // on every call, because a recycled cell may have shown another position.
            if (view == null){
                view = new View(context);
                view = inflater.inflate(whiteTheme ? R.layout.white_item_eshop : R.layout.item_eshop, null);
            }

            TextView title = (TextView)view.findViewById(R.id.eshopTitle);
            ImageView icon = (ImageView)view.findViewById(R.id.eshopIcon);

            title.setText(titles[position]);
            icon.setImageResource(icons[position]);

            view.setOnClickListener(new EshopItemClickListener(this, position));

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whiteTheme = FeatureFlags.INSTANCE.getBoolean(getString(R.string.enableWhite));
        setContentView(whiteTheme ? R.layout.white_activity_eshop : R.layout.activity_eshop);

        titles = getResources().getStringArray(R.array.elkoEshop);
        // The order here must match the elkoEshop string array, since title i is shown with icon
        // i. The white set keeps the same order.
        icons = new int[]{
                R.drawable.ovladace,
                R.drawable.systemove_prvky,
                R.drawable.stmivace,
                R.drawable.spinace,
                R.drawable.regulace_teploty,
                R.drawable.osvetleni,
                R.drawable.monitorovaci_prvky,
                R.drawable.rf_sety,
                R.drawable.prislusenstvi
        };
        if (whiteTheme)
            icons = new int[]{
                    R.drawable.w_eshop_ovladace,
                    R.drawable.w_eshop_systemove_prvky,
                    R.drawable.w_eshop_stmivace,
                    R.drawable.w_eshop_spinace,
                    R.drawable.w_eshop_regulace_teploty,
                    R.drawable.w_eshop_osvetleni,
                    R.drawable.w_eshop_monitorovaci_prvky,
                    R.drawable.w_eshop_rf_sety,
                    R.drawable.w_eshop_prislusenstvi
            };

        eshopList = (GridView)findViewById(R.id.eshopList);

        adapter = new EshopAdapter(this, titles, icons);
        eshopList.setAdapter(adapter);

        setLeftControlText(R.string.back);
    }

    @Override
    public void onClick(View v) {
        // Only the left control is handled here.
        if (v.getId() == R.id.controlBoxLeft)
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setupDecorView(getWindow().getDecorView());
    }
}
