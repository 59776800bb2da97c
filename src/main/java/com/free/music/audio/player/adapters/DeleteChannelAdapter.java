/*
 * Lists the channels the user has deleted and restores one to the added list when its add icon is
 * tapped. It loads the delete file in numeric key order into a static list that AddChannelAdapter
 * also appends to. moveChannel reorders that list in memory and marks the moved row, which getView
 * draws with empty text until resetSelection clears the mark. A restore updates both static lists
 * and, for a default channel, both files, then sets channelsChanged and calls the listener.
 */
package com.free.music.audio.player.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class DeleteChannelAdapter extends BaseAdapter {

	/**
	 * Set true by this adapter and by AddChannelAdapter whenever a channel moves between the two
	 * lists.
	 */
	public static boolean channelsChanged = false;

	private OnDeleteChangeListener deleteListener;

	public static List<String> deletedChannelNames;
	/**
	 * -1 means no row is blanked.
	 */
	private int selectedPosition = -1;

	private Context context;

	public DeleteChannelAdapter(Context context) {
		this.context = context;
		loadDeletedChannels();
	}

	/**
	 * Loads the same way as the add list: keys must parse as ints and sort by number, giving 0, 2,
	 * 10 rather than 0, 10, 2.
	 */
	private void loadDeletedChannels() {
		@SuppressWarnings("unchecked")
		Map<String, String> orderedList = (Map<String, String>) context
				.getSharedPreferences("Chanels_delete.sp", Activity.MODE_PRIVATE).getAll();
		deletedChannelNames = new ArrayList<String>(orderedList.size());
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
			deletedChannelNames.add(orderedList.get(keyIt.next()));
		}
	}

	public void setDeleteListener(OnDeleteChangeListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return deletedChannelNames.size();
	}

	@Override
	public Object getItem(int position) {

		return getChannelName(position);
	}

	public String getChannelName(int position) {
		return deletedChannelNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.delete_chanel_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.delete_chanel_name);
		ImageView addImg = (ImageView) convertView.findViewById(R.id.delete_chanel_delete);
		addImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AddChannelAdapter.channelNames must already be loaded. The name is appended at
				// the end of that list, while in the add file a default channel goes under its
				// defaultChannels index, so after a reload it takes that key's place in the order.
				AddChannelAdapter.channelNames.add(deletedChannelNames.get(position));
				SharedPreferences prefs = parent.getContext().getSharedPreferences("Chanels_add.sp",
						Activity.MODE_PRIVATE);
				Editor editor = prefs.edit();

				// Only default channels are written back to the add file under their defaultChannels
				// index and removed from the delete file under the key that holds their name (a drag
				// may have moved it). For other channels both preference files stay unchanged, while
				// both in-memory lists still change.
				int key = findDefaultIndex(position);
				if (key != -1) {
					editor.putString("" + key, deletedChannelNames.get(position));
				}
				editor.commit();
				// findDefaultIndex above reads this list at position, so it has to run before the
				// removal.
				String name = deletedChannelNames.remove(position);

				SharedPreferences deletePrefs = parent.getContext().getSharedPreferences("Chanels_delete.sp",
						Activity.MODE_PRIVATE);
				Editor deleteEditor = deletePrefs.edit();
				if (key != -1) {
					for (Map.Entry<String, ?> entry : deletePrefs.getAll().entrySet()) {
						if (name.equals(entry.getValue())) deleteEditor.remove(entry.getKey());
					}
				}
				deleteEditor.commit();

				channelsChanged = true;
				if (deleteListener != null) {
					deleteListener.onChannelDeleted();
				}
			}
		});
		if (position != selectedPosition) {
			textView.setText(deletedChannelNames.get(position));
		} else {
			textView.setText("");
		}
		convertView.setId(position);
		return convertView;
	}

	public void resetSelection() {
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Changes only the in-memory list; the delete file keeps its keys. For start < end the copy
	 * goes in at end + 1 while the original still sits before it, and removing the original moves
	 * the copy to end: moving 0 to 2 in [A, B, C, D] gives [A, B, C, A, D], then [B, C, A, D]. For
	 * start > end the insert pushes the original to start + 1, which is then removed: moving 3 to
	 * 1 gives [A, D, B, C]. Equal indexes leave the list as it is but still select end.
	 */
	public void moveChannel(int start, int end) {
		
		if (start < end) {
			deletedChannelNames.add(end + 1, getChannelName(start));
			deletedChannelNames.remove(start);
		} else if (start > end) {
			deletedChannelNames.add(end, getChannelName(start));
			deletedChannelNames.remove(start + 1);
		}

		selectedPosition = end;
		notifyDataSetChanged();		
	}


	/**
	 * 查找初始的默认初始顺序
	 */
	private int findDefaultIndex(int position) {
		int i;
		for (i = 0; i < StartUpActivity.defaultChannels.length; i++) {
			if (StartUpActivity.defaultChannels[i].equals(deletedChannelNames.get(position))) {
				break;
			}
		}
		if (i == StartUpActivity.defaultChannels.length)
			i = -1;

		return i;
	}

	/**
	 * Called after a restore has updated both lists and, for a default channel, both files.
	 */
	public interface OnDeleteChangeListener {
		void onChannelDeleted();
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
}
