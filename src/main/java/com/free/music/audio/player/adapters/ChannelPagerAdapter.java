/*
 * Pages through a list of TrendingFragment instances, one per channel, and titles each tab with
 * that fragment's category.
 */
package com.free.music.audio.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.free.music.audio.player.fragments.TrendingFragment;

import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
	
	private List<TrendingFragment> channels;
	
	public ChannelPagerAdapter(FragmentManager fm, List<TrendingFragment> channels) {
		super(fm);
		this.channels = channels;
	}

	@Override
	public Fragment getItem(int position) {
		return channels.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
 		return channels.get(position).getCategory();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return channels != null ? channels.size() : 0;
	}

}
