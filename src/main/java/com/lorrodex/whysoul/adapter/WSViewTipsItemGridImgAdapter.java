/*
 * Fills a photo grid for one topic: each AVObject's imageFile appears as an 86x89 thumbnail, or
 * tips_default when it has none. One extra last cell shows more_photo. Every cell's image view is
 * tagged with topicPos. An empty photo list is replaced by four blank AVObjects, so the grid shows
 * four placeholders plus the extra cell.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;

import java.util.ArrayList;
import java.util.List;

public class WSViewTipsItemGridImgAdapter extends BaseAdapter {

	private Context context;
	private List<AVObject> photoList = new ArrayList<>();
	/**
	 * Topic index from the caller, used as the tag on every cell's image.
	 */
	private int topicPos = 0;
	
	public WSViewTipsItemGridImgAdapter(Context c,List<AVObject> photos,int pos){
		this.context = c;
		// Four blank AVObjects have no imageFile, so each falls through to tips_default in
		// getView.
		if(photos != null && photos.size() == 0){
			for (int i = 0; i < 4; i++) {
				AVObject obj1 = new AVObject();
				photoList.add(obj1);
			}
		}else {
			photoList = photos;
		}
		topicPos = pos;
	}
	
	@Override
	public int getCount() {
		// Adds the trailing more_photo cell: 3 photos give 4 cells, with position 3 as the extra
		// one. An empty or null list gives 5.
		if(photoList != null && photoList.size() > 0)
			return photoList.size() + 1;
		else
			return 5;
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wsview_tips_items_img_item,null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.tips_item_grid_img);
			holder.tip = (ImageView) convertView.findViewById(R.id.tips_item_grid_tip);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The last position is always the extra cell, regardless of list contents.
		if(position == (getCount() - 1)){
			holder.img.setImageResource(R.drawable.more_photo);
			holder.img.setTag(topicPos);
		}else {
			AVFile file = null;
			// Guards the lookup so an index past the list falls back to the default image.
			if(photoList != null && photoList.size() > position){
				file = photoList.get(position).getAVFile("imageFile");
			}
			if(file != null){
				String url = file.getThumbnailUrl(false, 86, 89);
				WSApp.imageloader.displayImage(url,holder.img);
			}else {
				holder.img.setImageResource(R.drawable.tips_default);
			}
			holder.img.setTag(topicPos);
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		ImageView img;
		ImageView tip;
	}

}
