/*
 * Shows comment authors' avatars, each in a frame that marks whether that entry is selected. When
 * the list is null or empty, getCount still reports one item, so getView draws a single
 * placeholder frame. Each avatar view keeps its last loaded URL in its tag to avoid reloading on
 * rebind.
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
import com.lorrodex.whysoul.bean.HeadData;

import java.util.ArrayList;
import java.util.List;

public class WSViewHeadItemAdapter extends BaseAdapter {

	List<HeadData> list = new ArrayList<HeadData>();
	private Context context;
	
	public WSViewHeadItemAdapter(Context c, List<HeadData> listdata) {
		context = c;
		list = listdata;
	}
	
	@Override
	public int getCount() {
		// An empty list returns 1. Binding position 0 then finds no data and takes the placeholder
		// branch.
		if(list!=null&&list.size()!=0){
			return list.size();
		}else {

			return 1;
		}
		
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wsview_people_list_item, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView)convertView.findViewById(R.id.head_item_head_img);
			holder.headFrame = (ImageView)convertView.findViewById(R.id.head_item_head_frame);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		HeadData dataitem =null; 
		if (list!=null && list.size()>position) {
			 dataitem = list.get(position);
		}
		
		// The placeholder hides the avatar and shows only the frame view with the no-comment
		// picture; the two visibility calls end with the avatar GONE.
		if(dataitem == null){
			// 没有数据时显示占位图
			holder.headFrame.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.GONE);
			holder.headFrame.setImageResource(R.drawable.monster_nocomment);
		}else {
			// Both views are made visible again, because a recycled row may come from the
			// placeholder state.
			holder.headFrame.setVisibility(View.VISIBLE);
			holder.headImg.setVisibility(View.VISIBLE);
			AVObject pinglun = dataitem.getPinglun();
			if (pinglun!=null&&pinglun.getAVUser("author")!=null) {
				AVFile file = pinglun.getAVUser("author").getAVFile("avatar");
				if (file!=null) {
					// The file URL is the receiver of equals, so a null tag only needs the
					// explicit check; the avatar is a 60 x 60 thumbnail.
					if (holder.headImg.getTag()==null||(!file.getUrl().equals(holder.headImg.getTag()))) {
						holder.headImg.setImageResource(R.drawable.default_head1);
						String url1 = file.getThumbnailUrl(false,60,60);
						
						//使用ImageLoader加载图片
					    WSApp.imageloader.displayImage(url1, holder.headImg);
						
						holder.headImg.setTag(file.getUrl());		
					}
					
				}
				
			}
			
		  	if (dataitem.isSelect()) {
		  		holder.headFrame.setImageResource(R.drawable.head_frame_1);
			}
		  	else {
		  		holder.headFrame.setImageResource(R.drawable.head_frame_2);
			}
		  	// With exactly one entry, the selected frame is shown whatever isSelect returns,
		  	// overriding the choice just made.
		  	if (list.size()==1) {
		  		holder.headFrame.setImageResource(R.drawable.head_frame_1);
			}
		}
		
		return convertView;
	}

	public class ViewHolder{
		ImageView headImg;
		ImageView headFrame;
	}
	
}
