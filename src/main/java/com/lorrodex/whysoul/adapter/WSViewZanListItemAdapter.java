/*
 * Lists "zan" records, each an AVObject with a "user" (avatar, nickname) and an optional "comment"
 * whose "photo" holds an "imageFile". getView binds the avatar, name and photo thumbnail. It
 * stores the user's objectId as the tag on the avatar and name, and the row position on the photo.
 * The adapter itself handles all three clicks: after a network check and an event report, it opens
 * either WSViewUser_new for the user or WSViewPinLunAll for the photo.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WSViewPinLunAll;
import com.lorrodex.whysoul.view.WSViewUser_new;

import java.util.ArrayList;
import java.util.List;

public class WSViewZanListItemAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private List<AVObject> list = new ArrayList();
	
	public WSViewZanListItemAdapter(Context c,List<AVObject> l){
		context = c;
		if(list.size()>0){
			list.clear();
		}
		list = l; // the screen's list, which a load-more adds to
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AVObject item = list.get(position);
		
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wsview_zan_item, null);
			
			holder.head = (ImageView)convertView.findViewById(R.id.zan_head);
			holder.name = (TextView)convertView.findViewById(R.id.zan_name);
			holder.img = (ImageView)convertView.findViewById(R.id.zan_img);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		if(item != null){
			// "user" is expected on every item; only the avatar file may be absent.
			AVFile avatarFile = item.getAVObject("user").getAVFile("avatar");
			AVFile photoFile = null;
			// Comment and photo are each checked before imageFile is read, so a record without
			// them shows the default image.
			if(item.getAVObject("comment") != null && item.getAVObject("comment").getAVObject("photo")!= null){
				photoFile = item.getAVObject("comment").getAVObject("photo").getAVFile("imageFile");
			}
			
			if(avatarFile != null && holder.head!=null){
				// Loads a 40x40 avatar only when the tag differs from the avatar's full URL.
				if(holder.head.getTag() == null || !(avatarFile.getUrl().equals(holder.head.getTag()))){
					String avatarUrl = avatarFile.getThumbnailUrl(false, 40, 40);
					WSApp.imageloader.displayImage(avatarUrl, holder.head);
					holder.head.setTag(avatarFile.getUrl());
				}
			} else {
				// Cancelling any pending load keeps a late image from the previous row out of a
				// recycled view before the default head is set.
				WSApp.imageloader.cancelDisplayTask(holder.head);
				holder.head.setImageResource(R.drawable.default_head1);
			}
			
			if(photoFile !=null && holder.img != null){
					// The liked photo is shown as a 40x42 thumbnail.
					String photoUrl = photoFile.getThumbnailUrl(false, 40, 42);
					WSApp.imageloader.displayImage(photoUrl, holder.img);
			} else {
				WSApp.imageloader.cancelDisplayTask(holder.img);
				holder.img.setImageResource(R.drawable.default_img);
			}
			holder.name.setText(item.getAVObject("user").getString("nickname"));
			
			// All three views share onClick, which chooses its action by view id.
			holder.head.setOnClickListener(this);
			holder.name.setOnClickListener(this);
			holder.img.setOnClickListener(this);
			
			// onClick passes these tags as the "userId" extra.
			holder.head.setTag(item.getAVObject("user").getObjectId());
			
			holder.name.setTag(item.getAVObject("user").getObjectId());
			
			// The photo view keeps the row index, so onClick can fetch the record again from list.
			holder.img.setTag(position);
		}
		
		return convertView;
	}


	@Override
	public void onClick(View v) {
		if(Tools.isOutNetWork(context)){
			Tools.showToast(context, "网络连接断开，请检查网络。");
		}else{
			int id = v.getId();
			Intent intent = new Intent();
			switch(id){
				// Name and avatar fall through to the same case and open the user screen.
				case R.id.zan_name:
				case R.id.zan_head:{
					Tools.eventTongji(context, "消息_收到的赞_查看个人");
					intent.setClass(context, WSViewUser_new.class);
					intent.putExtra("userId", v.getTag().toString());
					context.startActivity(intent);
					break;
				}
				case R.id.zan_img:{
					Tools.eventTongji(context, "消息_收到的赞_查看所有评论");
					int index = (Integer)v.getTag();
					
					AVObject comment = list.get(index).getAVObject("comment");
					// A record whose comment or photo is gone gets a long toast instead of
					// navigation.
					AVObject photo = comment == null ? null : comment.getAVObject("photo");
					
					if(photo == null){
						Toast.makeText(context, "该图片已删除", Toast.LENGTH_LONG).show();
					}else{
						intent.setClass(context, WSViewPinLunAll.class);
						intent.putExtra("objectid", photo.getObjectId());
						// The photo is handed over statically, and its objectId goes as an extra,
						// before the activity starts.
						WSViewPinLunAll.setPhoto(photo);
						context.startActivity(intent);
					}
					
					break;
				}
			}
		}
	}
	
	/**
	 * Holds the avatar, photo and name views found once per inflated row.
	 */
	public class ViewHolder{
    	ImageView head,img;
    	TextView name;
    }

}
