/*
 * Shows related News items in a grid and opens PicDetailActivity for the tapped one. newInstance
 * flattens the list into the arguments Bundle as a count plus one Serializable per index. onCreate
 * rebuilds the list in the same order and hands it to a RelatePicAdapter. onCreateView attaches
 * that adapter to the grid and maps each click position back to relatedNews.
 */
package com.renrario.watching.page.pic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renrario.watching.R;
import com.renrario.watching.common.fragment.BaseFragment;
import com.renrario.watching.model.News;
import com.renrario.watching.page.pic.adapter.RelatePicAdapter;
import com.renrario.watching.page.pic.activity.PicDetailActivity;
import com.renrario.watching.utils.ua.UserActionManager;

import java.util.ArrayList;

/**
 * Title: 相关图集
 */
public final class RelatePicsFragment extends BaseFragment {

    private GridView gridView;
    ArrayList<News> relatedNews;
    private RelatePicAdapter adapter;

    /**
     * A null list throws here; an empty list stores a count of zero and no items.
     */
    public static RelatePicsFragment newInstance(ArrayList<News> relatedNews) {
        RelatePicsFragment fragment = new RelatePicsFragment();
        Bundle args = new Bundle();
        int count = relatedNews.size();
        args.putInt("relate_pics_count", relatedNews.size());
        for (int i = 0; i < count; i++) {
            // Keys run relate_pics_0, relate_pics_1 and so on; three items give a count of 3 and
            // keys up to relate_pics_2.
            args.putSerializable("relate_pics_" + i, relatedNews.get(i));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relatedNews = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the count is absent, which leaves the list empty.
            int count = args.getInt("relate_pics_count");
            News news;
            for (int i = 0; i < count; i++) {
                news = (News) args.getSerializable("relate_pics_" + i);
                relatedNews.add(news);
            }
        }
        // The adapter is built here, not in onCreateView, so it already exists when the grid is
        // attached.
        adapter = new RelatePicAdapter(getActivity());
        adapter.setNews(relatedNews);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (removeContentView()) {
            contentView =  inflater.inflate(R.layout.fragment_relate_pics, container, false);
            gridView = (GridView) contentView.findViewById(R.id.gv_relate_pic);
            gridView.setAdapter(adapter);
            this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes relatedNews directly, so this relies on the adapter showing
                    // that list in the same order.
                    News n = relatedNews.get(position);
                    // A user-action event for the related-pics link is recorded before the detail
                    // screen opens with the item's newsId.
                    UserActionManager.getInstance(getActivity()).getApi().onPicReferRecoLink(getActivity());
                    PicDetailActivity.launch(getActivity(), n.newsId);
                }
            });
        }
        return contentView;
    }


}
