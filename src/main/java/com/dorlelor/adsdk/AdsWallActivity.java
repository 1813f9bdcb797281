/*
 * Shows a scrollable wall of ads taken from the launching Intent's "ads" list, and reports what
 * the user does as broadcasts. onCreate builds the whole view tree in code through buildLayout.
 * buildLayout stacks a coloured header holding a back button above a ListView fed by
 * ContentAdapter. The adapter binds each ad into an AdCardView and finds the card's child views
 * through a ViewHolder. Every event goes through sendCallback, so shown, click and close events
 * share one broadcast action and differ only in the type extra and the optional position extra.
 */
package com.dorlelor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.util.SdkInitializer;
import com.dorlelor.adsdk.util.VolleyUtil;
import com.dorlelor.adsdk.util.DisplayUtils;
import com.dorlelor.adsdk.inner.callback.ClickListener;
import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.view.ActionButton;
import com.dorlelor.adsdk.view.AdCardView;
import com.dorlelor.adsdk.view.BackButton;

import java.util.ArrayList;

public class AdsWallActivity extends Activity {
    /**
     * Root of the screen. buildLayout creates it, onCreate sets it as the content view, and
     * onDestroy empties it and drops it.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkInitializer.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From KitKat on, the status bar is translucent and content starts under it. buildLayout
        // and buildHeader use the same version check to enlarge and shift the header.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        // buildLayout has to run before setContentView, because buildLayout is what assigns
        // contentLayout.
        if (intent!=null){
            ArrayList<NewAdResponse.AdsBean> ads = intent.getParcelableArrayListExtra("ads");
            buildLayout(ads);
            setContentView(contentLayout);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen whose onCreate never built a layout. Clearing the
        // children and dropping the reference means the list and its adapter are no longer held
        // here.
        if (contentLayout!=null){
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sent before super finishes the screen. The header's back button sends its own close
        // event and calls finish directly, so each way out reports once.
        sendCloseCallback();
        super.onBackPressed();
    }

    private void buildLayout(ArrayList<NewAdResponse.AdsBean> ads){
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout header = buildHeader();
        RelativeLayout.LayoutParams headlp;
        // The header is 80dp instead of 56dp on KitKat and later, because it then extends under
        // the translucent status bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            headlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(80, this));
        }else {
            headlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(56, this));
        }
        headlp.setMargins(0 ,0 ,0, DisplayUtils.dpToPx(4,this));
        header.setLayoutParams(headlp);
        contentLayout.addView(header);
        ListView list = buildList(ads);
        RelativeLayout.LayoutParams listlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams
            .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(list,listlp);
        contentLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
    }

    private RelativeLayout buildHeader() {
        RelativeLayout header = new RelativeLayout(this);
        header.setBackgroundColor(Color.parseColor("#FF0D9D57"));
        BackButton backButton = new BackButton(this);
        RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(40,this),
                DisplayUtils.dpToPx(40,this));
        backlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            // The 90 is raw pixels, not passed through dpToPx, and pushes the button below the
            // status bar area. Older versions centre the button vertically in the 56dp header
            // instead.
            backlp.setMargins(0, 90, 0, 0);
        }else {
            backlp.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseCallback();
                AdsWallActivity.this.finish();
            }
        });
        header.addView(backButton,backlp);
        return header;
    }

    private ListView buildList(ArrayList<NewAdResponse.AdsBean> ads){
        ListView list = new ListView(this);
        list.setAdapter(new ContentAdapter(this, ads));
        list.setDividerHeight(0);
        list.setVerticalScrollBarEnabled(false);
        list.setBackgroundColor(Color.parseColor("#F7F7F7"));
        return list;
    }

    /**
     * Positions map straight onto list indices, so getItemId returns the position itself.
     */
    private class ContentAdapter extends BaseAdapter{
        ArrayList<NewAdResponse.AdsBean> ads = new ArrayList<>();
        private Context mContext;

        ContentAdapter(Context context, ArrayList<NewAdResponse.AdsBean> ads){
            this.ads = ads;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new card is made only when the ListView hands over no recycled view. Its
            // ViewHolder is kept as the tag, so later binds skip the tag lookups.
            if (convertView==null){
                convertView = new AdCardView(mContext,position);
                convertView.setTag(new ViewHolder(convertView,position));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            NewAdResponse.AdsBean.NativeBean ad = ads.get(position).getNativeAd();
            holder.titleView.setText(ad.getTitle());
            VolleyUtil.loadImage(mContext, holder.iconView, ad.getIconUrl());
            holder.descView.setText(ad.getDescription());
            holder.actionButton.setText(ad.getAdCallToAction());
            // A fresh listener is set on every bind, so the click event carries the position the
            // row shows now.
            holder.actionButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClick() {
                    sendCallback(SdkConfig.ACTION_CALLBACK_CLICK_ADSWALL.getText(),position);
                }
            });
            // Sent each time a row is bound, so a row scrolled out and back in reports shown
            // again.
            sendCallback(SdkConfig.ACTION_CALLBACK_SHOWN_ADSWALL.getText(),position);
            return convertView;
        }
    }

    private class ViewHolder{
        ImageView iconView;
        TextView titleView;
        TextView descView;
        ActionButton actionButton;

        /**
         * Finds children by tags built from the position the card was created with, e.g. "icon3"
         * for position 3. The holder then stays with the view, so a recycled card never repeats
         * the lookup.
         */
        ViewHolder(View convertView,int position){
            iconView = (ImageView) convertView.findViewWithTag("icon"+position);
            titleView = (TextView) convertView.findViewWithTag("title"+position);
            descView = (TextView) convertView.findViewWithTag("des"+position);
            actionButton = (ActionButton) convertView.findViewWithTag("action"+position);
        }
    }

    private void sendCloseCallback(){
        sendCallback(SdkConfig.ACTION_CALLBACK_CLOSE_ADSWALL.getText(),-1);
    }

    private void sendCallback(String actionType, int pos) {
        Intent intent = new Intent();
        intent.setAction(SdkConfig.ACTION_CALLBACK_ADSWALL.getText());
        intent.putExtra(SdkConfig.ACTION_CALLBACK_TYPE_ADSWALL.getText(), actionType);
        // Only positions 0 and up are attached. -1, as sent for close, adds no position extra.
        if (pos>-1) {
            intent.putExtra(SdkConfig.ACTION_CALLBACK_ADSWALL_EXTRA_POSITION.getText(), pos);
        }
        sendBroadcast(intent);
    }

}
