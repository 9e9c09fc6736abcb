/*
 * Feeds a ListView of gift bags from a list the adapter holds by reference, and binds each row
 * through a cached ViewHolder. Every operate button carries its row's GiftbagInfo as its tag and
 * shares one click listener, so the listener reads the bag from the clicked view rather than from
 * a position.
 */
package com.lanrenia.sdk.giftbag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.List;

/**
 * Rows of the gift bag list: name, content and an operate button ("Receive" for a closed bag,
 * "Copy" for an opened one) whose tag is the row's GiftbagInfo.
 */
public class GiftbagAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Must not be null, because getCount and getGiftbag call it directly; only setData replaces
     * it.
     */
    private List<GiftbagInfo> data;
    private View.OnClickListener operateListener;

    public GiftbagAdapter(Context context, List<GiftbagInfo> data, ListView listView) {
        this.context = context;
        this.data = data;
    }

    public void setOnOperateClickListener(View.OnClickListener listener) {
        this.operateListener = listener;
        // Rebinds the visible rows: getView attaches the listener at bind time, so rows already on
        // screen would otherwise keep the old one.
        notifyDataSetChanged();
    }

    public void setData(List<GiftbagInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public GiftbagInfo getGiftbag(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getGiftbag(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder kept as the row's tag. A recycled row brings its holder
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.acehand_item_giftbag, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.acehand_tv_name);
            holder.content = convertView.findViewById(R.id.acehand_tv_content);
            holder.operate = convertView.findViewById(R.id.acehand_btn_operate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GiftbagInfo info = getGiftbag(position);
        holder.name.setText(info.getAppname());
        holder.content.setText(info.getContent());
        holder.operate.setText(info.isOpened()
                ? R.string.acehand_giftbag_copy : R.string.acehand_receive);
        // Tag and listener are reset on every bind because a recycled button still carries the
        // previous row's bag.
        holder.operate.setTag(info);
        holder.operate.setOnClickListener(operateListener);
        return convertView;
    }

    private static class ViewHolder {
        TextView name, content;
        Button operate;
    }
}
