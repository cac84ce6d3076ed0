/*
 * Renders each AppDetail as a fixed-height list row of three text views: the app id, and two lines
 * built from string templates whose {1} and {2} placeholders are filled from the item and then
 * enlarged and coloured. createView inflates the row, fills it, and tags it with an ItemHolder
 * holding date, line one and line two in that order. bindView reads those views back by index and
 * refills them for a recycled row. The formatting steps are written out in full in both methods,
 * so a change to one must be made to the other as well.
 */
package cn.oblarex.portol.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.AppDetail;
import cn.oblarex.ui.adapter.AdapterItem;
import cn.oblarex.ui.adapter.ItemHolder;

public class AchievementAdapter extends AdapterItem {

    public AchievementAdapter(Object list) {
        super(list);
    }

    @Override
    public View createView(Context context, int position, Object obj) {
        // Each list element must be an AppDetail; any other type fails this cast with a
        // ClassCastException.
        AppDetail name = (AppDetail) obj;
        View resultV = LayoutInflater.from(context).inflate(R.layout.achievement_content_item, null);
        TextView tvDate = (TextView) resultV.findViewById(R.id.tvDate);
        TextView tvLineOne = (TextView) resultV.findViewById(R.id.tvItemLineOne);
        TextView tvLineTwo = (TextView) resultV.findViewById(R.id.tvItemLineTwo);

        tvDate.setText(name.getAppId());
        String configLineOne = context.getResources()
                .getString(R.string.achievement_item_title_one);
        String configLineTwo = context.getResources()
                .getString(R.string.achievement_item_title_two);
        // String.replace substitutes every occurrence, and {1} is replaced before {2}; the span
        // offsets below are computed from the unfilled template on the basis of one {1} placed
        // ahead of one {2}.
        String contentLineOne = configLineOne.replace("{1}", name.getAppName()).replace("{2}", name.getAppIcon());
        String contentLineTwo = configLineTwo.replace("{1}", name.getAppVersion()).replace("{2}", name.getAppUrl());

        // A size in pixels from a dimension resource, applied only to the inserted values and not
        // to the template text around them.
        int contentSize = context.getResources().getDimensionPixelSize(R.dimen.achievementcontent_textsize);
        // Spans assume the first value starts at offset 3; the second starts where {2} lands once
        // {1} is replaced. This only holds if the template has exactly three characters before {1}.
        // With an app name "Mail" (4), the first span covers 3 to 7.
        int appNameSize = name.getAppName().length();
        int appCodeSize = name.getAppIcon().length();
        Spannable spanRet = new SpannableString(contentLineOne);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second value starts at the template index of {2}, moved by the change in length when
        // the three-character {1} was replaced. With {2} at index 8 and the name "Mail" (4), it
        // starts at 8 - 3 + 4 = 9 and ends after the icon string's length.
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), (configLineOne.indexOf("{2}") - 3 + appNameSize), (configLineOne.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), (configLineOne.indexOf("{2}") - 3 + appNameSize), (configLineOne.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLineOne.setText(spanRet);

        // The two length variables are reused for line two, where version fills {1} and URL fills
        // {2}; the same offset rule applies.
        appNameSize = name.getAppVersion().length();
        appCodeSize = name.getAppUrl().length();
        spanRet = new SpannableString(contentLineTwo);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), (configLineTwo.indexOf("{2}") - 3 + appNameSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLineTwo.setText(spanRet);

        // bindView reads these views by position, so the order date, line one, line two is part of
        // the contract between the two methods.
        resultV.setTag(new ItemHolder(tvDate, tvLineOne, tvLineTwo));
        int itemHeiht = context.getResources().getDimensionPixelSize(R.dimen.achievement_content_item_height);
        // AbsListView.LayoutParams with a fixed height from resources, so every row has the same
        // height whatever its text.
        resultV.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeiht));
        return resultV;
    }

    @Override
    public void bindView(Context context, int position, View view, Object obj) {
        AppDetail name = (AppDetail) obj;
        // The tag must be the ItemHolder set in createView; indices 0 to 2 match the order used
        // there.
        ItemHolder holder = (ItemHolder) view.getTag();
        View[] holderArr = holder.getViews();
        TextView tvDate = (TextView) holderArr[0];
        TextView tvLineOne = (TextView) holderArr[1];
        TextView tvLineTwo = (TextView) holderArr[2];

        tvDate.setText(name.getAppId());
        String configLineOne = context.getResources()
                .getString(R.string.achievement_item_title_one);
        String configLineTwo = context.getResources()
                .getString(R.string.achievement_item_title_two);
        String contentLineOne = configLineOne.replace("{1}", name.getAppName()).replace("{2}", name.getAppIcon());
        String contentLineTwo = configLineTwo.replace("{1}", name.getAppVersion()).replace("{2}", name.getAppUrl());

        // Same span computation as createView, including the offset of 3 and the {2} shift.
        int contentSize = context.getResources().getDimensionPixelSize(R.dimen.achievementcontent_textsize);
        int appNameSize = name.getAppName().length();
        int appCodeSize = name.getAppIcon().length();
        Spannable spanRet = new SpannableString(contentLineOne);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), (configLineOne.indexOf("{2}") - 3 + appNameSize), (configLineOne.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), (configLineOne.indexOf("{2}") - 3 + appNameSize), (configLineOne.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLineOne.setText(spanRet);

        appNameSize = name.getAppVersion().length();
        appCodeSize = name.getAppUrl().length();
        spanRet = new SpannableString(contentLineTwo);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), 0 + 3, 0 + 3 + appNameSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new AbsoluteSizeSpan(contentSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanRet.setSpan(new ForegroundColorSpan(Color.rgb(255, 190, 66)), (configLineTwo.indexOf("{2}") - 3 + appNameSize), (configLineTwo.indexOf("{2}") - 3 + appNameSize) + appCodeSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLineTwo.setText(spanRet);
    }
}
