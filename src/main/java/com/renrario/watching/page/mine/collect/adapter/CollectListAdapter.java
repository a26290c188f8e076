/*
 * Binds a list of Favorite items to rows that show a cover image, a title and an optional day
 * header, plus a checkbox per row in edit mode. Tapping a checkbox flips the item's isSelectDel
 * flag, adds the item to selectedFavorites or removes it, redraws the list and then notifies the
 * listener. Tapping a row opens a picture or news detail screen, chosen by the item's type name.
 * Callers fill the list returned by getFavorites and call notifyDataSetChanged themselves. The day
 * header compares each item only with the one just before it, so days are grouped only where their
 * items sit next to each other.
 */
package com.renrario.watching.page.mine.collect.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.Favorite;
import com.renrario.watching.page.news.NewsType;
import com.renrario.watching.page.news.activity.NewsDetailActivity;
import com.renrario.watching.page.pic.activity.PicDetailActivity;
import com.renrario.watching.utils.ImageUtils;
import com.renrario.watching.utils.ua.UserActionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CollectListAdapter extends BaseAdapter {
    private Context context;
    private boolean editMode = false;
    private List<Favorite> favorites = new ArrayList<>();
    /**
     * Holds the same Favorite objects whose isSelectDel flag is on. Only the checkbox click
     * handler changes this list: it adds an item when the flag turns on and removes it when the
     * flag turns off.
     */
    private List<Favorite> selectedFavorites = new ArrayList<>();
    private OnSelectionChangedListener listener;

    public CollectListAdapter(Context context) {
        this.context = context;
        // The listener is taken from the context only when the context itself implements the
        // interface. Otherwise selection changes are not reported to anyone.
        if (context instanceof OnSelectionChangedListener) {
            listener = (OnSelectionChangedListener) context;
        }
    }

    @Override
    public int getCount() {
        return favorites != null ? favorites.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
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
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_cell_collect_item, null);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.collect_item_detele);
            holder.coverView = (SimpleDraweeView) convertView
                    .findViewById(R.id.collect_list_item_image);
            holder.dateView = (TextView) convertView.findViewById(R.id.collect_list_item_date);
            holder.titleView = (TextView) convertView.findViewById(R.id.collect_list_item_title);
            // The row root is kept so its background can be switched to mark selection.
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Favorite favorite = (Favorite) getItem(position);

        // In edit mode the checkbox is shown and the background marks selection. Outside edit mode
        // both are reset, because a recycled row may still carry the selected colour or a visible
        // checkbox.
        if (editMode) {
            holder.deleteView.setVisibility(View.VISIBLE);
            if (favorite.isSelectDel) {
                holder.deleteView.setImageResource(R.drawable.checkbox_checked);
                holder.itemView.setBackgroundResource(R.color.store_selected_color);
            } else {
                holder.deleteView.setImageResource(R.drawable.checkbox_checked_disable);
                holder.itemView.setBackgroundResource(R.color.white);
            }
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.color.white);
        }
        holder.itemView.setVisibility(View.VISIBLE);

        holder.titleView.setText(favorite.title);
        // The date header is shown on the first item and whenever the day changes
        boolean first = false;
        // An item with an empty time gets no header.
        if (TextUtils.isEmpty(favorite.time)) {
            first = false;
        } else if (position == 0) {
            // The header needs the time as a number, as below; one that does not parse gets none.
            try {
                Long.parseLong(favorite.time);
                first = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                first = false;
            }
        } else {
            // A header appears when the calendar day differs from the previous item's day. For
            // example, 23:50 and 00:10 on the next day have different DAY_OF_YEAR values, so the
            // second item gets a header. The YEAR check covers two items with the same day number
            // in different years. If this item's time or the previous item's time fails to parse,
            // the header is hidden.
            try {
                if (position < getCount()) {
                    long currentTime = Long.parseLong(favorite.time);
                    Favorite lastFavorite = (Favorite) getItem(position - 1);
                    Calendar currentCalendar = Calendar.getInstance();
                    currentCalendar.setTimeInMillis(currentTime);
                    int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
                    Calendar lastCalendar = Calendar.getInstance();
                    lastCalendar.setTimeInMillis(Long.parseLong(lastFavorite.time));
                    int lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR);
                    if (currentDay != lastDay || currentCalendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)) {
                        first = true;
                    } else {
                        first = false;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                first = false;
            }
        }
        if (first) {
            holder.dateView.setVisibility(View.VISIBLE);
            // first is set true only after this same parse has succeeded above, so it cannot throw
            // here. The epoch milliseconds are shown as yyyy-MM-dd in the default time zone.
            long current = Long.parseLong(favorite.time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String str = formatter.format(current);
            holder.dateView.setText(str);
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(favorite.cover_url)) {
            holder.coverView.setImageURI(Uri.parse(ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL,
                    favorite.cover_url)));
        } else {
            // An empty Uri is set so that a recycled row does not keep the previous item's cover.
            holder.coverView.setImageURI(Uri.parse(""));
        }

        // Both listeners are attached again on every bind so they capture this row's favorite, not
        // the item the recycled view showed before.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite.isSelectDel = !favorite.isSelectDel;
                if (favorite.isSelectDel) {
                    selectedFavorites.add(favorite);
                } else {
                    selectedFavorites.remove(favorite);
                }

                // Redrawing all rows updates the checkbox image and background to match the new
                // flag. The listener is told only after that.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null type does nothing. Any other type first reports the click to
                // UserActionManager; a type that matches neither PIC nor NEWS then opens nothing.
                // The Activity casts require the adapter to be built with an Activity context.
                String type = favorite.type_name;
                if (type != null) {
                    UserActionManager.getInstance(context).getApi().onCollectionItemClick(context);
                    if (type.equalsIgnoreCase(NewsType.PIC.getValue())) {
                        PicDetailActivity.launch((Activity) context, favorite.item_id);
                    } else if (type.equalsIgnoreCase(NewsType.NEWS.getValue())) {
                        NewsDetailActivity.start((Activity) context, "", favorite.item_id);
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
        ImageView deleteView;
        SimpleDraweeView coverView;
        TextView titleView;
        TextView dateView;
        View itemView;
    }

    /**
     * Only changes how rows are drawn. It does not clear isSelectDel flags or selectedFavorites,
     * so selections carry over when the mode is switched.
     */
    public void setEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list. Changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<Favorite> getFavorites() {
        return favorites;
    }

    public List<Favorite> getSelectedFavorites() {
        return selectedFavorites;
    }

    /**
     * Called after each checkbox toggle, once the rows have been redrawn.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
