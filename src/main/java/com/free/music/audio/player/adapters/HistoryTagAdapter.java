/*
 * Shows each history string as a button in a tag cloud and reports a tap on it, by position, to a
 * listener if one is set.
 */
package com.free.music.audio.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fyales.tagcloud.library.TagBaseAdapter;
import com.free.music.audio.player.R;

import java.util.List;

public class HistoryTagAdapter extends TagBaseAdapter{

	public HistoryTagAdapter(Context context, List<String> data) {
		super(context, data);
		this.context = context;
	}
	private Context context;
	public interface OnHistoryItemClickListener {
		public void onHistoryItemClick(int position);
	}
	OnHistoryItemClickListener itemClickListener;

	public void setClickListener(OnHistoryItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
 	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
 		// A recycled view brings its holder in its tag, so the button is looked up only when a
 		// view is first inflated.
 		HistoryViewHolder holder;
        if (convertView == null)
        {
        	convertView = LayoutInflater.from(context).inflate(R.layout.history_item, null);
        	holder = new HistoryViewHolder();
        	holder.button = (Button) convertView.findViewById(R.id.tv_history);
        	convertView.setTag(holder);
        } else{
        	holder = (HistoryViewHolder) convertView.getTag();
        }
        String text = getItem(position);
        // Caps are turned off so the text shows as stored.
        holder.button.setAllCaps(false);
        holder.button.setText(text);
        // A new listener is set on every bind, so a tap reports this item's position and not the
        // one the recycled view showed before.
        holder.button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener !=null){
					itemClickListener.onHistoryItemClick(position);
				}
			}
		});
		return convertView;
	}
 	 static class HistoryViewHolder{ Button button; }
}
