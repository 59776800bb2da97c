/*
 * Shows songs as a list of rows with three songs each and mixes ad rows in. getCount and
 * getItemViewType split list positions into song rows and ad rows. getView hands each position to
 * getAdView, which picks the number passed to AdCacheService from the position, or to
 * getTrackRowView, which maps the position back to a song row and binds up to three tracks. Each
 * TrackRowHolder keeps its row and tracks, so a cover tap reports the song's list index and a
 * favorite box updates the track and MusicManager.
 */
package com.free.music.audio.player.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.models.SongItem;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.utils.MusicManager;

import java.util.List;

/**
 * Each row shows three songs side by side. Rows 6, 12, 18 and so on show an ad between song rows.
 */
public class MainSongAdapter extends BaseAdapter {

	private Context context;
	private List<SongItem> songs;
	private com.free.music.audio.player.mediabutton.ValueListener trackClickHandler;
	
	public MainSongAdapter(Context context, List<SongItem> songs, com.free.music.audio.player.mediabutton.ValueListener trackClickHandler) {
		this.context = context;
		this.songs = songs;
		this.trackClickHandler = trackClickHandler;
	}

	@Override
	public int getCount() {
		int size = songs.size();
		// Song rows needed at three songs per row, rounded up: 7 songs give 3 rows. Each ad row
		// (6, 12, 18, ...) that stands before the last song row adds one more row.
		int rows = size % 3==0 ? size/3 : size/3+1;
		// With 20 songs, for example, rows is 7 and the count is 7 + 5 / 5 = 8: song rows at
		// positions 0 to 5 and 7, and one ad at 6.
		return rows + Math.max(0, rows - 2) / 5;
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;	
		}

	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle ad rows and song rows separately.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is tested on its own because 0 % 6 is also 0.
		if(position == 0 || position%6 !=0) return 1;
		else return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =null;
		int type = getItemViewType(position);
		switch (type) {
		case 0:
			view = getAdView(position, convertView, parent);
			break;
		case 1:
			view = getTrackRowView(position, convertView, parent);
			break;
		default:
			break;
		}
		return view;
	}

	private View getAdView(int position, View convertView, ViewGroup parent) {
		AdViewHolder holder;
		// An old view is kept only when its tag is an AdViewHolder made for this same position;
		// otherwise a new ad layout is inflated.
		if(convertView!=null){
			holder = (AdViewHolder)convertView.getTag();
			if(holder==null || holder.position != position){
				convertView = LayoutInflater.from(context).inflate(R.layout.main_ad_layout, parent,false);
				holder = new AdViewHolder(convertView, position);
			}
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.main_ad_layout, parent,false);
			holder = new AdViewHolder(convertView, position);
		}
		// Position 12, for example, is ad row 2 and passes 62. From ad row 10 (position 60) on,
		// every row passes 61.
		switch (position / 6) {
		case 1:
		case 4:
		case 7:
			AdCacheService.tryShowAd(61, holder.adContainer);
			break;
		case 2:
		case 5:
		case 8:
			AdCacheService.tryShowAd(62, holder.adContainer);
			break;
		case 3:
		case 6:
		case 9:
			AdCacheService.tryShowAd(63, holder.adContainer);
			break;
		default:
			AdCacheService.tryShowAd(61, holder.adContainer);
			break;
		}
		return convertView;
	}
	
	private View getTrackRowView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_try_item, parent, false);
		// A holder is made once per inflated row and kept in its tag; the listeners set in its
		// constructor stay on the views and read the holder's current row and tracks.
		TrackRowHolder holder = (TrackRowHolder)convertView.getTag();
		if(holder==null){
			holder = new TrackRowHolder(convertView);
			convertView.setTag(holder);
		}
		// Song row p (the ad rows before it left out) shows songs p*3 to p*3+2.
		position -= position / 6;
		// Position 13, for example, drops the ads at 6 and 12 and becomes row 11, songs 33 to 35.
		// The holder keeps this row for its click handler.
		holder.setRowIndex(position);
		Track track;
		// Slot k of row p shows song p*3+k. Slots past the end of the list are hidden.
		int index = position * 3 + 0;
		// For each song row that getCount allows, p * 3 is below the song count, so the first slot
		// is not hidden.
		if(index < songs.size()){
			track = songs.get(index).getTrack();
			// The track is stored before setChecked below, because setChecked calls
			// onCheckedChanged when the state changes, and that handler acts on the stored track.
			holder.setFirstTrack(track);
			Picasso.with(holder.firstImage.getContext()).load(track.getArtwork_url())
			.config(Bitmap.Config.RGB_565).into(holder.firstImage);
			holder.firstTitle.setText(track.getTitle());
			holder.firstArtist.setText(track.getUser().getUsername());
			holder.firstPlays.setText(track.getLisNum());
			holder.firstFavorite.setChecked(track.isFavorite());
		}
		index = position * 3 + 1;
		((View) holder.secondImage.getParent()).setVisibility(index < songs.size() ? View.VISIBLE : View.INVISIBLE);
		if(index < songs.size()){
			track = songs.get(index).getTrack();
			holder.setSecondTrack(track);
			Picasso.with(holder.secondImage.getContext()).load(track.getArtwork_url())
			.config(Bitmap.Config.RGB_565).into(holder.secondImage);
			holder.secondTitle.setText(track.getTitle());
			holder.secondArtist.setText(track.getUser().getUsername());
			holder.secondPlays.setText(track.getLisNum());
			holder.secondFavorite.setChecked(track.isFavorite());
		}
		index = position * 3 + 2;
		((View) holder.thirdImage.getParent()).setVisibility(index < songs.size() ? View.VISIBLE : View.INVISIBLE);
		if(index < songs.size()){
			track = songs.get(index).getTrack();
			holder.setThirdTrack(track);
			Picasso.with(holder.thirdImage.getContext()).load(track.getArtwork_url())
			.config(Bitmap.Config.RGB_565).into(holder.thirdImage);
			holder.thirdTitle.setText(track.getTitle());
			holder.thirdArtist.setText(track.getUser().getUsername());
			holder.thirdPlays.setText(track.getLisNum());
			holder.thirdFavorite.setChecked(track.isFavorite());
		}
		return convertView;
	}
	
	/**
	 * position records the list position the ad view was made for, so getAdView does not reuse it
	 * for another ad row.
	 */
	class AdViewHolder {
		private FrameLayout adContainer;
		public int position;
		public AdViewHolder(View view, int position){
			adContainer = (FrameLayout) view.findViewById(R.id.main_ad_container);
			this.position = position;
		}
	}
	class TrackRowHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
		
		private int rowIndex;
		private Track firstTrack;
		private ImageView firstImage;
		private TextView firstTitle;
		private TextView firstArtist;
		private TextView firstPlays;
		private CheckBox firstFavorite;
		private Track secondTrack;
		private ImageView secondImage;
		private TextView secondTitle;
		private TextView secondArtist;
		private TextView secondPlays;
		private CheckBox secondFavorite;
		private Track thirdTrack;
		private ImageView thirdImage;
		private TextView thirdTitle;
		private TextView thirdArtist;
		private TextView thirdPlays;
		private CheckBox thirdFavorite;
		
		public TrackRowHolder(View row){
			firstImage = (ImageView) row.findViewById(R.id.main_new_img);
			firstTitle = (TextView) row.findViewById(R.id.main_new_title);
			firstArtist = (TextView) row.findViewById(R.id.main_new_name);
			firstPlays= (TextView) row.findViewById(R.id.main_iv);
			firstFavorite = (CheckBox) row.findViewById(R.id.main_cb);
			
			secondImage = (ImageView) row.findViewById(R.id.main_new_img_1);
			secondTitle = (TextView) row.findViewById(R.id.main_new_title_1);
			secondArtist = (TextView) row.findViewById(R.id.main_new_name_1);
			secondPlays= (TextView) row.findViewById(R.id.main_iv_1);
			secondFavorite = (CheckBox) row.findViewById(R.id.main_cb_1);
			
			thirdImage = (ImageView) row.findViewById(R.id.main_new_img_2);
			thirdTitle = (TextView) row.findViewById(R.id.main_new_title_2);
			thirdArtist = (TextView) row.findViewById(R.id.main_new_name_2);
			thirdPlays= (TextView) row.findViewById(R.id.main_iv_2);
			thirdFavorite = (CheckBox) row.findViewById(R.id.main_cb_2);
			
			firstImage.setOnClickListener(this);
			secondImage.setOnClickListener(this);
			thirdImage.setOnClickListener(this);
			firstFavorite.setOnCheckedChangeListener(this);
			secondFavorite.setOnCheckedChangeListener(this);
			thirdFavorite.setOnCheckedChangeListener(this);
		}
		
		/**
		 * rowIndex counts song rows only, so rowIndex * 3 + k is the list index of slot k.
		 */
		public void setRowIndex(int rowIndex){
			this.rowIndex = rowIndex;
		}
		
		public void setFirstTrack(Track firstTrack) {
			this.firstTrack = firstTrack;
		}

		public void setSecondTrack(Track secondTrack) {
			this.secondTrack = secondTrack;
		}

		public void setThirdTrack(Track thirdTrack) {
			this.thirdTrack = thirdTrack;
		}

		/**
		 * Runs on a user tap and also when getTrackRowView calls setChecked with a changed state.
		 * Either way it sets the stored track's flag and adds or removes that track through
		 * MusicManager.
		 */
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			switch (button.getId()) {
			case R.id.main_cb:
				firstTrack.setFavorite(checked);
				if(checked){
					MusicManager.addFavorite(context, firstTrack);
				}else{
					MusicManager.removeFavorite(context, firstTrack);
				}
				break;
			case R.id.main_cb_1:
				secondTrack.setFavorite(checked);
				if(checked){
					MusicManager.addFavorite(context, secondTrack);
				}else{
					MusicManager.removeFavorite(context, secondTrack);
				}
				break;
			case R.id.main_cb_2:
				thirdTrack.setFavorite(checked);
				if(checked){
					MusicManager.addFavorite(context, thirdTrack);
				}else{
					MusicManager.removeFavorite(context, thirdTrack);
				}
				break;
			default:
				break;
			}
		}
		
		
		/**
		 * Each cover reports rowIndex * 3 + k; for example, the third cover of row 2 reports 8.
		 */
		@Override
		public void onClick(View view) {
			int index;
			switch (view.getId()) {
			case R.id.main_new_img:
				index = rowIndex*3 + 0;
				trackClickHandler.onSelected(index);
				break;
			case R.id.main_new_img_1:
				index = rowIndex*3+1;
				trackClickHandler.onSelected(index);
				break;
			case R.id.main_new_img_2:
				index = rowIndex*3+2;
				trackClickHandler.onSelected(index);
			default:
				break;
			}
			
		}
		
	}
}
