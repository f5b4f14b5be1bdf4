/*
 * Shows rows built from follow-relation objects. When type is 1 (the fans list) each row reads the
 * relation's follower pointer; otherwise it reads the followee pointer. Each row shows an avatar,
 * a nickname, an introduction and a follow toggle. The toggle's tag holds the other user's id, and
 * its current label decides whether a tap follows or unfollows. Tools.getFocusState_new is given
 * that text view and the id to set its initial state.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FollowCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;

import java.util.List;

public class WSViewFanListItemAdapter extends BaseAdapter {

	private List<AVObject> list = null;
	private Context context;
	/**
	 * Values other than 0 and 1 skip the avatar code but still take the followee branch for name,
	 * introduction and id.
	 */
	private int type = -1;//0:关注列表;1:粉丝列表
	
	public WSViewFanListItemAdapter(Context c, List<AVObject> l, int t) {
		context = c;
		list = l;
		type = t;
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		AVObject item = null;
		// A position past the end of the list leaves item null, and the recycled row is returned
		// unchanged.
		if (list!=null && list.size()>position) {
			item = list.get(position);
		}
		
		ViewHolder holder;
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wsview_fans_list_item,null);
			holder = new ViewHolder();
			holder.head = (ImageView)convertView.findViewById(R.id.head);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.des = (TextView)convertView.findViewById(R.id.des);
			holder.focus = (TextView)convertView.findViewById(R.id.focus);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		
		if (item != null) {
			
			// The fans branch keeps no URL tag, so it starts a load on every bind. A missing
			// avatar cancels any pending load before the placeholder is shown, so a late image for
			// the previous user cannot overwrite it.
			if (type == 1) {
				// 图片url
				AVFile file = item.getAVObject("follower").getAVFile("avatar");
				String url1 = null;
				if(file != null)
				{
					url1 = file.getThumbnailUrl(false,Contants.HeadImageWidth,Contants.HeadImageHeight);
					
				}
				if(url1 != null)
				{
					//使用ImageLoader加载图片
				    WSApp.imageloader.displayImage(url1, holder.head);
					
				} else {
					WSApp.imageloader.cancelDisplayTask(holder.head);
					holder.head.setImageResource(R.drawable.default_head1);
				}
							  	
			}else if (type == 0)
			{
				// 图片url
				AVFile file =null;
				String url1="";
				if(item.getAVObject("followee")!= null){
					file = item.getAVObject("followee").getAVFile("avatar");
				}
				
				// In the follow-list branch a load starts only when the avatar URL differs from
				// the tag. When it matches, url1 stays an empty string, which is what the log line
				// below then records.
				if (file!=null&&(holder.head.getTag()==null||(!holder.head.getTag().equals(file.getUrl())))) {
					url1 = file.getThumbnailUrl(false,Contants.HeadImageWidth,Contants.HeadImageHeight);
					
					//使用ImageLoader加载图片
				    WSApp.imageloader.displayImage(url1, holder.head);
				    
					holder.head.setTag(file.getUrl());
				} else if (file == null) {
					WSApp.imageloader.cancelDisplayTask(holder.head);
					holder.head.setImageResource(R.drawable.default_head1);
					// Clearing the tag makes the next non-null avatar load even if it repeats the
					// previous one.
					holder.head.setTag(null);
				}
				Log.w("图片url", "pos="+position+",url="+url1);
			  	
			}
			
			// 昵称
			if (type == 1) {
				holder.name.setText(item.getAVObject("follower").getString("nickname"));
			}else {
				holder.name.setText(item.getAVObject("followee").getString("nickname"));
			}
			

			// 简介
			if (type == 1) {
				holder.des.setText(item.getAVObject("follower").getString("introduction"));
			}else {
				holder.des.setText(item.getAVObject("followee").getString("introduction"));
			}
			
			if (type == 1) {
				// The other user's id comes from the same pointer chosen by type, through
				// getAVUser.
				Tools.getFocusState_new(holder.focus, list.get(position).getAVUser("follower").getObjectId(), false);
				String uid = list.get(position).getAVUser("follower").getObjectId();
				holder.focus.setTag(uid);	
			}else {
				Tools.getFocusState_new(holder.focus, list.get(position).getAVUser("followee").getObjectId(), false);
				String uid = list.get(position).getAVUser("followee").getObjectId();
				holder.focus.setTag(uid);	
			}
			

			// The listener reads the id from the tag and the mode from the label at tap time, so
			// recycled rows act on the user they currently show.
			holder.focus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A different analytics event name is logged for each list.
					if (type == 1) {
						Tools.eventTongji(context, "个人_粉丝列表_关注按钮");
					}else {
						Tools.eventTongji(context, "个人_关注列表_关注按钮");
					}
					
					final TextView textview = (TextView)v;
					// A label equal to 关注 means not yet followed, and the tap follows; any other
					// label unfollows.
					if (textview.getText().toString().equals("关注")) {
						User.getCurrentUser().followInBackground(v.getTag().toString(), new FollowCallback<AVObject>() {
				 			@Override
				 			public void done(AVObject object, AVException e) {
				 				if (e == null) {
				 					// 关注成功
									Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
									// Success flips both the label and the background, so the next
									// tap takes the opposite branch; on failure the label stays
									// and the server's message is toasted.
									textview.setText("已关注");
									textview.setBackgroundResource(R.drawable.guanzhued_bg);
				 				} else {
				 					// 关注失败
									Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				 				}
				 			}
				 		});
					}
					else {						
						User.getCurrentUser().unfollowInBackground(v.getTag().toString(), new FollowCallback<AVObject>() {
				 			@Override
				 			public void done(AVObject object, AVException e) {
				 				if (e == null) {
				 					// 取消关注成功
									Toast.makeText(context, "取消关注成功", Toast.LENGTH_LONG).show();
									textview.setText("关注");
									textview.setBackgroundResource(R.drawable.guanzhu_bg);
				 				} else {
				 					// 取消关注失败
									Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				 				}
				 			}
				 		});
					}
					
				}
			});
			
		}
		
		return convertView;
	}

	public class ViewHolder
	{		
		ImageView head;
		TextView name,des,focus;	
	}
}
