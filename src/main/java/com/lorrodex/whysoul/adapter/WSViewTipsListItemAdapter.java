/*
 * Shows one list row per WSTopic, with its title, a photo count and a horizontal strip of
 * thumbnails; when topicList is empty, two placeholder rows of default images stand in. getView
 * binds each row and then calls iniTipsPhotosnew to fill the strip. Taps on a title or a thumbnail
 * first check the network. They then report an event through Tools and look up the matching
 * AVObject column by name with findCurrentTopic, which writes the shared CurrentTopic field.
 * Finally they pass the WSTopic and CurrentTopic to WsViewTipDetail.setTopicList and start that
 * activity. Row positions travel as view tags: on the title and on the gallery layout, which
 * thumbnail clicks reach through getParent.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.WSTopic;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WsViewTipDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WSViewTipsListItemAdapter extends BaseAdapter {
	private Context context;
	private List<WSTopic>topicList;
	/**
	 * Starts as an empty list so findCurrentTopic can scan safely before setTopics is ever called.
	 */
	private List<AVObject> topics = new ArrayList();
	
	/**
	 * Holds the result of the most recent findCurrentTopic; null when the name was blank or
	 * nothing matched.
	 */
	private AVObject CurrentTopic;
	
	public WSViewTipsListItemAdapter(Context c,List<WSTopic> l){
		context = c;
		topicList = l;
	}
	/**
	 * Replaces the column list that findCurrentTopic searches; the reference is kept, not copied.
	 */
	public void setTopics(List<AVObject> objs){
		topics = objs;
	}
	
	//从栏目集合中取到选中的栏目AVObject
	public void findCurrentTopic(String name){
		// Reset first so a blank name or a miss never leaves the previous row's topic behind.
		CurrentTopic = null;
		if(name == null || name.equals("")){
			return;
		}
		// Linear scan with an exact, case-sensitive match on the "name" field; with duplicate
		// names the earliest entry wins.
		for(int i =0;i<topics.size();i++){
			String topicname = topics.get(i).getString("name");
			if(topicname.equals(name)){
				CurrentTopic = topics.get(i);
				return;
			}
		}
	}
	
	
	public int getCount() {
		// A null or empty topicList gives 2 placeholder rows; 5 topics give 5 rows.
		return (topicList != null && topicList.size() > 0)?topicList.size():2;
	}

	public Object getItem(int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is built each call but is replaced by the tagged one when a row is
			// recycled.
			ViewHolder holder = new ViewHolder();
			final WSTopic item ;
			// Placeholder positions past the end of topicList get a null item and show default
			// images.
			if(topicList.size()>position){
				item = topicList.get(position);
			}else{
				item = null;
			}

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.wsview_tips_item2, null);

				holder.topicName = (TextView) convertView.findViewById(R.id.tipc_name);
				holder.all = (Button) convertView.findViewById(R.id.all);
				holder.gallery = (LinearLayout) convertView.findViewById(R.id.gallery);
				holder.hscrollview = (HorizontalScrollView)convertView.findViewById(R.id.hScrollView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(item==null){
				// Placeholder rows show four default tiles.
				iniDefaultPhotos(holder.gallery,4);
			}else{
				// The row index is read back from the tag at click time, so a recycled view always
				// opens the topic it currently shows.
				holder.topicName.setTag(position);
				holder.topicName.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(Tools.isOutNetWork(context)){
							Tools.showToast(context, "网络连接断开，请检查网络。");
						}else{
							int pos = (Integer)v.getTag();
							
							WSTopic items = topicList.get(pos);
							Intent intent = new Intent();
							intent.setClass(context, WsViewTipDetail.class);
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", items.getTitle());
							Tools.eventTongjiParams(context, "话题_话题名字按钮", map);
							//根据话题名字从栏目集合中找到栏目AVObject
							findCurrentTopic(items.getTitle());
							
							// Static handoff to the detail screen; it must run after
							// findCurrentTopic so CurrentTopic belongs to this title.
							WsViewTipDetail.setTopicList(items,CurrentTopic);
							context.startActivity(intent);
						}
					}
				});
				
				// Thumbnail click handlers read this tag through their parent view to learn which
				// row they sit in.
				holder.gallery.setTag(position);
				iniTipsPhotosnew(item.getTopicPhoto(),holder);
				
				if(item.getTitle() != null){
					// A title "Sky" is shown as "#Sky#"; a null title shows "##".
					holder.topicName.setText("#"+item.getTitle()+"#");
				}else{
					holder.topicName.setText("##");
				}
				//all
				holder.all.setText(item.getCount()+"张图");
			}
			
			return convertView;
		}
	
	/**
	 * Caches the views found once per inflated row so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		 LinearLayout head;
		 GridView pImg;
		 TextView topicName;
		 Button all;
		 LinearLayout gallery;
		 HorizontalScrollView hscrollview;
	}
	
	/**
	 * Clears the layout, then adds nums default images, each 86x89 dp with 2 dp side margins,
	 * converted to pixels by Tools.dip2px.
	 */
	public void iniDefaultPhotos(LinearLayout layout,int nums){
		layout.removeAllViews();

		for (int i=0; i < nums; i++) {
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.default_img);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = Tools.dip2px(context, 86);
			params.height = Tools.dip2px(context, 89);
			params.leftMargin = Tools.dip2px(context, 2);
            params.rightMargin =Tools.dip2px(context, 2);
			
			layout.addView(img,params);
		}
	}
	
	/**
	 * Rebuilds the strip with one 86x89 thumbnail per photo that has an "imageFile", then a
	 * trailing "more" tile; a null or empty list just clears the strip.
	 */
	@SuppressWarnings("deprecation")
	public void iniTipsPhotos(List<AVObject> list,ViewHolder holder){
		if(list != null && list.size()!=0){
			LinearLayout newsGallery = holder.gallery;
			
			newsGallery.removeAllViews();
			for (int i=0; i < list.size(); i++) {
				// Photos without a file are skipped, but the tag i still holds the index in list,
				// so indexes passed to the detail screen can have gaps.
				AVFile file = list.get(i).getAVFile("imageFile");
				
				if(file != null){
					ImageView img = new ImageView(context);
					String url = file.getThumbnailUrl(false, 86, 89);
					
					WSApp.imageloader.displayImage(url, img);
					
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.width = Tools.dip2px(context, 86);
					params.height = Tools.dip2px(context, 89);
					params.leftMargin = Tools.dip2px(context, 2);
		            params.rightMargin =Tools.dip2px(context, 2);
		            params.bottomMargin =Tools.dip2px(context, 5);
		            
		            img.setTag(i);
					img.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Tools.isOutNetWork(context)){
								Tools.showToast(context, "网络连接断开，请检查网络。");
							}else{
								Tools.eventTongji(context, "话题_图片按钮");
								int pos = (Integer)v.getTag();
								// The image's parent is the gallery layout, whose tag holds the
								// row position set in getView.
								int lnhead_pos = (Integer)(((View)v.getParent())).getTag();
								
								WSTopic items = topicList.get(lnhead_pos);
								Intent intent = new Intent();
								intent.setClass(context, WsViewTipDetail.class);
								//根据话题名字从栏目集合中找到栏目AVObject
								findCurrentTopic(items.getTitle());
								
								WsViewTipDetail.setTopicList(items,CurrentTopic);
								// "from" and "index" tell the detail screen that it was opened
								// from a photo and at which photo.
								intent.putExtra("from", "tupian");
								intent.putExtra("index", pos);
								context.startActivity(intent);
							}
						}
					});
		            
					newsGallery.addView(img,params);
				}
			}
			
			//末尾的“更多”图片
			ImageView img = new ImageView(context);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = Tools.dip2px(context, 86);
			params.height = Tools.dip2px(context, 89);
			params.leftMargin = Tools.dip2px(context, 2);
            params.rightMargin =Tools.dip2px(context, 2);
            // The "more" tile opens the detail screen at index 0.
            img.setTag(0);
            img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Tools.isOutNetWork(context)){
						Tools.showToast(context, "网络连接断开，请检查网络。");
					}else{
						Tools.eventTongji(context, "话题_图片按钮");
						int pos = (Integer)v.getTag();
						int lnhead_pos = (Integer)(((View)v.getParent())).getTag();
						
						WSTopic items = topicList.get(lnhead_pos);
						Intent intent = new Intent();
						intent.setClass(context, WsViewTipDetail.class);
						//根据话题名字从栏目集合中找到栏目AVObject
						findCurrentTopic(items.getTitle());
						
						WsViewTipDetail.setTopicList(items,CurrentTopic);
						intent.putExtra("from", "tupian");
						intent.putExtra("index", pos);
						context.startActivity(intent);
					}
				}
			});
            
            newsGallery.addView(img,params);
            img.setImageResource(R.drawable.more_photo);
		}else{
			holder.gallery.removeAllViews();
		}
	}
	/**
	 * Same strip as iniTipsPhotos, but a photo tap sends its extras in a Bundle, including an
	 * AVObject rebuilt from CurrentTopic under "topic".
	 */
	@SuppressWarnings("deprecation")
	public void iniTipsPhotosnew(List<AVObject> list,ViewHolder holder){
		// These dp values size both the requested thumbnail and the on-screen tile: 86 wide, 89
		// high.
		int width = 86;
		int height = 89;
		
		if(list != null && list.size()!=0){
			LinearLayout newsGallery = holder.gallery;
			
			newsGallery.removeAllViews();
			for (int i=0; i < list.size(); i++) {
				AVFile file = list.get(i).getAVFile("imageFile");
				
				if(file != null){
					ImageView img = new ImageView(context);
					String url = file.getThumbnailUrl(false, width, height);
					
					WSApp.imageloader.displayImage(url, img);
					
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.width = Tools.dip2px(context, width);
					params.height = Tools.dip2px(context, height);
					params.leftMargin = Tools.dip2px(context, 2);
		            params.rightMargin =Tools.dip2px(context, 2);
		            params.bottomMargin =Tools.dip2px(context, 5);
		            
		            img.setTag(i);
					img.setOnClickListener(new  View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(Tools.isOutNetWork(context)){
								Tools.showToast(context, "网络连接断开，请检查网络。");
							}else{
								Tools.eventTongji(context, "话题_图片按钮");
								int pos = (Integer)v.getTag();
								int lnhead_pos = (Integer)(((View)v.getParent())).getTag();
								
								WSTopic items = topicList.get(lnhead_pos);
								Intent mIntent = new Intent();
								mIntent.setClass(context, WsViewTipDetail.class);
								//根据话题名字从栏目集合中找到栏目AVObject
								findCurrentTopic(items.getTitle());
								
								Bundle mBundle = new Bundle();
								mBundle.putString("from", "tupian");
								mBundle.putInt("index", pos);
								
								AVObject topicObj = null;
								// If parsing fails, the trace is printed and "topic" is put as
								// null.
								try {
									topicObj = AVObject.parseAVObject(CurrentTopic.toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								mBundle.putSerializable("topic", topicObj);
								
								List<AVObject> tempphotos = items.getTopicPhoto();
								
								List<AVObject>photos = new ArrayList<AVObject>();
								
								// Each photo of the tapped topic is rebuilt with parseAVObject;
								// any that fail to parse are left out.
								for(int i = 0;i <tempphotos.size();i++){
									
									try {
										AVObject temp = AVObject.parseAVObject(tempphotos.get(i).toString());
										photos.add(temp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The static handoff runs alongside the Bundle extras.
								WsViewTipDetail.setTopicList(items,CurrentTopic);
								
								mIntent.putExtras(mBundle);
								context.startActivity(mIntent);
							}
						}
					});
		            
					newsGallery.addView(img,params);
				}
			}
			
			//末尾的“更多”图片
			ImageView img = new ImageView(context);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = Tools.dip2px(context, width);
			params.height = Tools.dip2px(context, height);
			params.leftMargin = Tools.dip2px(context, 2);
            params.rightMargin =Tools.dip2px(context, 2);
            // The "more" tile uses plain intent extras with index 0 and no "topic" entry.
            img.setTag(0);
            img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Tools.isOutNetWork(context)){
						Tools.showToast(context, "网络连接断开，请检查网络。");
					}else{
						Tools.eventTongji(context, "话题_图片按钮");
						int pos = (Integer)v.getTag();
						int lnhead_pos = (Integer)(((View)v.getParent())).getTag();
						
						WSTopic items = topicList.get(lnhead_pos);
						Intent intent = new Intent();
						intent.setClass(context, WsViewTipDetail.class);
						//根据话题名字从栏目集合中找到栏目AVObject
						findCurrentTopic(items.getTitle());
						
						WsViewTipDetail.setTopicList(items,CurrentTopic);
						intent.putExtra("from", "tupian");
						intent.putExtra("index", pos);
						context.startActivity(intent);
					}
				}
			});
            
            newsGallery.addView(img,params);
            img.setImageResource(R.drawable.more_photo);
		}else{
			holder.gallery.removeAllViews();
		}
	}
}
