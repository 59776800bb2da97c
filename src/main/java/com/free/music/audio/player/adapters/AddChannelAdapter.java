/*
 * Lists the channels the user has added and moves one to the deleted list when its delete icon is
 * tapped. Names live in two private preference files, one for added and one for deleted channels,
 * keyed by numeric strings. Each file is loaded in key order into a static list, and
 * AddChannelAdapter and DeleteChannelAdapter each edit the other's list. A tap writes the name
 * into the delete file, drops it from the add file and channelNames, sets
 * DeleteChannelAdapter.channelsChanged and calls the listener.
 */
package com.free.music.audio.player.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.StartUpActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddChannelAdapter extends BaseAdapter {
	private Context context;
	private OnAddChangeListener changeListener;
	public static List<String> channelNames;
	public AddChannelAdapter(Context context) {
		this.context = context;
		loadChannels();
	}

	/**
	 * Every key in the add file must parse as an int, or Integer.valueOf throws. Keys sort by
	 * number, so keys 10, 2 and 0 give the order 0, 2, 10 where a text sort would give 0, 10, 2.
	 */
	private void loadChannels() {
		@SuppressWarnings("unchecked")
		Map<String, String> orderedList = (Map<String, String>) context.getSharedPreferences("Chanels_add.sp",
				Activity.MODE_PRIVATE).getAll();
		channelNames = new ArrayList<String>(orderedList.size());
		List<String> keysList = new ArrayList<String>(orderedList.keySet());
		Collections.sort(keysList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				if (Integer.valueOf(lhs) > Integer.valueOf(rhs)) {
					return 1;
				} else {
					return -1;
				}
			}
		});

		Iterator<String> keyIt = keysList.iterator();
		while (keyIt.hasNext()) {
			channelNames.add(orderedList.get(keyIt.next()));
		}
	}

	public void setChangeListener(OnAddChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public int getCount() {
		return channelNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.add_chanel_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.add_chanel_name);
		textView.setText(channelNames.get(position));
		ImageView deleteImg = (ImageView) convertView.findViewById(R.id.add_chanel_delete);
		deleteImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deletedChannelNames is created by the DeleteChannelAdapter constructor, so one
				// must have been built before this tap.
				DeleteChannelAdapter.deletedChannelNames.add(channelNames.get(position));
				SharedPreferences prefs = parent.getContext().getSharedPreferences("Chanels_delete.sp",
						Activity.MODE_PRIVATE);
				Editor editor = prefs.edit();

				// A default channel keeps its index in StartUpActivity.defaultChannels as its key,
				// unless another channel holds that key now. Any other channel, or one whose key is
				// taken, gets one more than the largest key in the delete file, or 0 when it has no
				// keys yet.
				int key = findDefaultIndex(position);
				if (key == -1 || prefs.contains("" + key)) {
					Map<String, ?> orderedList = prefs.getAll();
					ArrayList<Integer> keysList = new ArrayList<Integer>();
					for (String storedKey : orderedList.keySet()) {
						keysList.add(Integer.valueOf(storedKey));
					}
					// For example, a non-default name, with keys 0 and 3 already in the delete
					// file, gets key 4.
					key = keysList.isEmpty() ? 0 : Collections.max(keysList) + 1;
				}

				editor.putString("" + key, channelNames.get(position));
				editor.commit();

				// Runs after the delete file is committed; it removes the name from channelNames,
				// so position no longer points at this name afterwards.
				removeChannelFromSP(position,key, channelNames.get(position));
				DeleteChannelAdapter.channelsChanged = true;
				if (changeListener != null) {
					changeListener.onChannelsChanged();
				}
			}
		});
		return convertView;
	}

	
	/**
	 * 从Chanel_add.sp中移除删除的那个频道
	 * 
	 */

	private void removeChannelFromSP(int position,int key, String channelName) {
		// The key argument is replaced by the default index recomputed here. A default channel is
		// removed from the add file only under its defaultChannels index; any other channel is
		// removed under every key whose value equals its name, so duplicates all go.
		SharedPreferences prefs = context.getSharedPreferences("Chanels_add.sp", Activity.MODE_PRIVATE);
		Editor editor = prefs.edit();

		key = findDefaultIndex(position);
		Log.e("onClick","onClick1");
		if (key != -1) {
			Log.e("onClick","onClick2");
			editor.remove("" + key);
		} else {
			Log.e("onClick","onClick3");
			Map<String, ?> orderedList = prefs.getAll();
			for (String k : orderedList.keySet()) {
				if (((String) orderedList.get(k)).equals(channelName)) {
					editor.remove(k);
				}
			}
		}
		// This removal comes after findDefaultIndex, which reads channelNames at position.
		channelNames.remove(position);
		editor.commit();
	}

	/**
	 * 查找初始的默认初始顺序
	 */
	private int findDefaultIndex(int position) {
		// Returns the channel's index in StartUpActivity.defaultChannels, or -1 when the name is not a
		// default channel.
		int i = 0;
		for (i = 0; i < StartUpActivity.defaultChannels.length; i++) {
			if (StartUpActivity.defaultChannels[i].equals(channelNames.get(position))){
				break;
			}
		}
		// i reaches the array length only when no entry matched; if a name appears twice, the
		// first index wins.
		if (i == StartUpActivity.defaultChannels.length)
			i = -1;
		
		return i;
	}

	/**
	 * Called after a tapped channel has been written to the delete file and dropped from the add
	 * file and channelNames.
	 */
	public interface OnAddChangeListener {
		void onChannelsChanged();
	}
}
