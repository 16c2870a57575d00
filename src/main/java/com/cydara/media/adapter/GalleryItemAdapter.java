/*
 * Feeds a list of chapter marks into an AdapterView, one inflated custom_gallery_item row per mark
 * showing its title, formatted time and a thumbnail. setSelection stores an index and getView
 * highlights every row at or before it; the stored index shows up only the next time getView runs
 * for a row.
 */
package com.cydara.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydara.media.info.ChapterMarkInfo;
import com.cydara.media.util.Util;
import com.cydara.mediaplayer.R;

import java.util.List;

public class GalleryItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChapterMarkInfo> cminfolist;
	private Context context;
	/**
	 * -1 highlights no row; after setSelection(2), rows 0, 1 and 2 get the orange image and the
	 * rest the plain one.
	 */
	private int index = -1;
	public GalleryItemAdapter(Context context,List<ChapterMarkInfo> list) {
		// Both the inflater and the stored context come from the application context rather than
		// the context passed in.
		mInflater = LayoutInflater.from(context.getApplicationContext());
		this.context = context.getApplicationContext();
		cminfolist = list;
	}
	
	public void setSelection(int position){
		index = position;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position in it.
		if(cminfolist == null)return 0;
		return cminfolist.size();
	}

	   @Override
	   public Object getItem(int position) {
		   // Returns the position itself as an Integer, not the ChapterMarkInfo at that position.
		   return position;
	   }

	   @Override
	   public long getItemId(int position) {
	        return position;
	   }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder ;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_gallery_item, null);			
			holder = new ViewHolder();
			holder.chapter_mark_title = (TextView) convertView.findViewById(R.id.chapter_mark_title);
			holder.chapter_mark_time = (TextView) convertView.findViewById(R.id.chapter_mark_time);
			holder.gallery_item_thumbnail = (ImageView) convertView.findViewById(R.id.gallery_item_thumbnail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ChapterMarkInfo info = cminfolist.get(position);
		// A null entry leaves a recycled row showing the previous mark's title, time and
		// thumbnail.
		if(info!=null){
			holder.chapter_mark_title.setText(info.getTitle());
			holder.chapter_mark_time.setText(Util.stringForTime((int)info.getTime()));
			// chapters up to the selected one are highlighted
			if(position <= index){
				holder.gallery_item_thumbnail.setImageResource(R.drawable.captermark_orange);
			}else{
				holder.gallery_item_thumbnail.setImageResource(R.drawable.chapter_mark_img);
			}
		}
	
		return convertView;
  }
 private class ViewHolder {
	 TextView chapter_mark_time;
	 TextView chapter_mark_title;
	 ImageView gallery_item_thumbnail;    
  }
}
