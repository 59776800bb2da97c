/*
 * Builds a tabbed pager of channels: titles are read from the "Chanels_delete.sp" preferences in
 * numeric key order, one TrendingFragment is created per title, and the pager and scrollable tabs
 * are bound to those pages. onCreateView runs views, titles, then pager in that order, because
 * setupPager needs both the views and the titles. When the fragment later becomes visible, the
 * current page's refresh layout is told to begin refreshing.
 */
package com.free.music.audio.player.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.ShiftChanelsActivity;
import com.free.music.audio.player.adapters.ChannelPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ChanelsFragment extends Fragment {
    /**
     * Index i here is also the page index i in fragments and in the pager, since setupPager builds
     * one page per title in this order.
     */
    private List<String> titles;
    /**
     * After loadTitles, currentTitle and currentId hold the title and key of the last channel
     * loaded, the one with the largest key; with no channels they keep their previous values.
     */
    private String currentTitle;
    private List<TrendingFragment> fragments;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView manageButton;
    private int currentId;
    /**
     * True until onCreateView has finished, because setUserVisibleHint can be called before
     * viewPager and fragments exist.
     */
    private boolean beforeCreateView = true;

    /**
     * Each page gets its title both as the "commonStr" argument and through setCategory, plus its
     * index as "position"; the adapter is built on the child fragment manager because the pages
     * are nested inside this fragment.
     */
    private void setupPager() {
        fragments = new ArrayList<>();
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            TrendingFragment fragment = new TrendingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("commonStr", titles.get(i));
            bundle.putInt("position", i);
            fragment.setCategory(titles.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so neighbouring channels are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab);
        viewPager = (ViewPager) view.findViewById(R.id.main_pager);
        manageButton = (ImageView) view.findViewById(R.id.chanel_manage);
        // Opens the channel management screen; titles are read again only when this fragment's
        // view is recreated.
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShiftChanelsActivity.class));
            }
        });
    }

    // Channel titles are stored under numeric keys; load them in key order
    private void loadTitles() {
        SharedPreferences sharedPreferences =
                getActivity().getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE);
        Map<String, String> map = (Map<String, String>) sharedPreferences.getAll();
        titles = new ArrayList<>(map.size());
        // Sorting the keys as integers matters: keys "10", "2", "1" sort as strings to 1, 10, 2,
        // but here they give 1, 2, 10.
        ArrayList<String> keyList = new ArrayList<>(map.keySet());
        Collections.sort(keyList, new Comparator() {
            public int compareKeys(String lhs, String rhs) {
                // A key that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException, which aborts loading.
                int lhsKey = Integer.valueOf(lhs);
                int rhsKey = Integer.valueOf(rhs);
                return lhsKey > rhsKey ? 1 : -1;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareKeys((String) o1, (String) o2);
            }
        });
        for (String key : keyList) {
            currentId = Integer.valueOf(key);
            currentTitle = map.get(key);
            titles.add(currentTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_try, container, false);
        initViews(view);
        loadTitles();
        setupPager();
        beforeCreateView = false;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the shown channel when this fragment becomes visible. The beforeCreateView check keeps
        // viewPager and fragments from being used before onCreateView; with no channels there is
        // nothing to refresh.
        if (isVisibleToUser && !beforeCreateView && fragments.size() > 0) {
            // The current item indexes fragments directly because the adapter was built from that
            // same list.
            int index = viewPager.getCurrentItem();
            TrendingFragment fragment = fragments.get(index);
            if (fragment.getRefreshLayout() != null) {
                fragment.getRefreshLayout().beginRefreshing();
            }
        }
    }
}
