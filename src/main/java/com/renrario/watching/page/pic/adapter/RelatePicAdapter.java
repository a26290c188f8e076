/*
 * Fills a grid of related pictures. Each cell shows a news title and a small cover taken from the
 * first image, and the app icon is the fallback. setNews only swaps the list reference and does
 * not notify, so the caller has to call notifyDataSetChanged for the grid to redraw. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.renrario.watching.page.pic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrario.watching.R;
import com.renrario.watching.model.News;
import com.renrario.watching.utils.ImageUtils;

import java.util.ArrayList;

public final class RelatePicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<News> newsList;

    public RelatePicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the grid can be attached before setNews runs.
        if(newsList != null) {
            return newsList.size();
        }
        return 0;
    }

    @Override
    public final Object getItem(int i) {
        if(newsList != null) {
            return newsList.get(i);
        }
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // getView is asked only for positions below getCount, which is 0 while newsList is null,
        // so the list is non-null here.
        News news = newsList.get(i);
        if(view == null) {
            viewHolder = new ViewHolder();
            // The cell is inflated with a null parent. The holder caches its child views in the
            // tag so recycled cells skip findViewById.
            view = LayoutInflater.from(context).inflate(R.layout.list_cell_relate_pic_item, null);
            viewHolder.divider = view.findViewById(R.id.view_blank_first_line);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_relate_pic_name);
            viewHolder.coverView = (SimpleDraweeView) view.findViewById(R.id.iv_relate_pic_cover);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(viewGroup instanceof GridView) {
                ((GridView) viewGroup).getNumColumns();
            }
        }
        viewHolder.titleView.setText(news.title);
        // The icon is used when images is null, when it is empty, or when its first entry is
        // empty. Otherwise the first image is loaded at SMALL size through ImageUtils.getSizedUrl.
        if(news.images == null || news.images.size() <= 0 || TextUtils.isEmpty(news.images.get(0))) {
            viewHolder.coverView.setImageResource(R.drawable.icon);
        } else {
            String url = ImageUtils.getSizedUrl(ImageUtils.ImageSize.SMALL, news.images.get(0));
            viewHolder.coverView.setImageURI(Uri.parse(url));
        }
        return view;
    }

    public final void setNews(ArrayList<News> newsList) {
        this.newsList = newsList;
    }

    final class ViewHolder {
        View divider;
        TextView titleView;
        ImageView coverView;
    }
}
