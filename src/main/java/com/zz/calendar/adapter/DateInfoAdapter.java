/*
 * Binds a list of RspQueryDate.DateInfo entries to a RecyclerView, with one layout per showType.
 * The caller supplies the map from showType to layout id and fills the public mAdViewPositionMap
 * with Banner views keyed by adapter position. Rows of type 1 host the banner for their position,
 * and every other type shows type_name and content.
 */
package com.zz.calendar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.llcalendar.R;
import com.xlad.sdk.Banner;
import com.zz.calendar.net.params.RspQueryDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The day's entries; the view type is DateInfo.showType, and an ad row shows the Banner that
 * mAdViewPositionMap holds for its position.
 */
public class DateInfoAdapter extends RecyclerView.Adapter<DateInfoAdapter.Holder> {
    /**
     * Keyed by position, not by entry, so inserting or removing entries before an ad without
     * updating this map puts ads on other rows.
     */
    public Map<Integer, Banner> mAdViewPositionMap = new HashMap<>();
    private Context mContext;
    /**
     * Must hold a layout id for every showType in the data; a missing key makes get return null,
     * and unboxing it throws in onCreateViewHolder.
     */
    private Map<Integer, Integer> mLayoutIds;
    private List<RspQueryDate.DateInfo> mDateInfos;

    public DateInfoAdapter(Context context, Map<Integer, Integer> layoutIds, List<RspQueryDate.DateInfo> dateInfos) {
        mContext = context;
        mLayoutIds = layoutIds;
        mDateInfos = dateInfos;
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView mTvType;
        TextView mTvContent;
        ViewGroup mLayAd;

        Holder(View itemView) {
            super(itemView);
            // Each layout supplies only some of these ids, so the others stay null;
            // onBindViewHolder touches only the fields for the row's type.
            mTvType = (TextView) itemView.findViewById(R.id.tv_date_info_type);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_date_info_content);
            mLayAd = (ViewGroup) itemView.findViewById(R.id.lay_ad);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The showType value itself is the view type, which is why mLayoutIds is keyed by it.
        return mDateInfos.get(position).showType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(mLayoutIds.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RspQueryDate.DateInfo info = mDateInfos.get(position);
        if (info.showType == 1) {
            // Clearing first keeps a recycled ad row from still showing another position's banner.
            holder.mLayAd.removeAllViews();
            Banner banner = mAdViewPositionMap.get(position);
            if (banner != null) {
                // a banner can be bound again after its old row was recycled
                if (banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                // A position with no banner in the map leaves the ad row empty.
                holder.mLayAd.addView(banner);
            }
        } else {
            holder.mTvType.setText(info.type_name);
            holder.mTvContent.setText(info.content);
        }
    }

    @Override
    public int getItemCount() {
        return mDateInfos.size();
    }
}
