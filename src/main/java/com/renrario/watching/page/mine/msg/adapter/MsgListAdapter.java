/*
 * Binds MsgReturnItem messages to rows showing an avatar, a line naming the user, the content and
 * a time text that the activity has already formatted. Each field whose visibility or image
 * depends on the data is set in both branches, because rows are recycled. Tapping a row opens the
 * picture or news detail screen chosen by the item's type name. The activity fills and clears the
 * list through getMessages and calls notifyDataSetChanged itself.
 */
package com.renrario.watching.page.mine.msg.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.MsgReturnItem;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.pic.activity.PicDetailActivity;

import java.util.ArrayList;

public final class MsgListAdapter extends BaseAdapter {

    private ArrayList<MsgReturnItem> messages;
    private Context context;

    public MsgListAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
    }

    /**
     * Returns the live list that the activity appends to and clears, so every change must be
     * followed by notifyDataSetChanged.
     */
    public ArrayList<MsgReturnItem> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_adapter, null);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.header);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MsgReturnItem message = messages.get(position);

        // Visibility is set in both branches because a recycled row may still hold the previous
        // message's state.
        if (TextUtils.isEmpty(message.content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(message.content);
        }

        if (!TextUtils.isEmpty(message.head_url)) {
            holder.avatar.setImageURI(Uri.parse(message.head_url));
        } else {
            // A local drawable replaces the avatar when head_url is empty, so a recycled row does
            // not keep another user's picture.
            holder.avatar.setImageResource(R.drawable.icon_header_default);
        }

        // When user_name is empty, a fixed label without a name is used.
        if (TextUtils.isEmpty(message.user_name)) {
            holder.typeText.setText("有用户顶了您");
        } else {
            holder.typeText.setText("用户" + message.user_name + "顶了您");
        }

        if (TextUtils.isEmpty(message.time)) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            // time already holds the display text produced by the activity, not a raw timestamp.
            holder.timeText.setText(message.time);
        }

        // The listener is attached again on each bind to capture this row's message. A null or
        // unmatched type_name opens nothing, and the Activity casts require an Activity context.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = message.type_name;
                if (type != null) {
                    if (type.equalsIgnoreCase(NewsType.PIC.getValue())) {
                        PicDetailActivity.launch((Activity) context, message.item_id);
                    } else if (type.equalsIgnoreCase(NewsType.NEWS.getValue())) {
                        NewsDetailActivity.start((Activity) context, "", message.item_id);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("start detail activity newstype ").append(type).append(
                                " is unrecognized");
                    }
                }
            }
        });

        return convertView;
    }

    final class ViewHolder {
        SimpleDraweeView avatar;
        TextView typeText;
        TextView contentText;
        TextView timeText;
    }
}
