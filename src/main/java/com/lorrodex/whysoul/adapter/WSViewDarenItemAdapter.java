/*
 * Binds DarenData entries to rows showing an avatar, a charm value, a name, a content line, three
 * preview images and a follow button. Recycled rows reuse a ViewHolder kept in the row view's
 * plain tag. Each image view's tag remembers the last URL it loaded, so rebinding the same item
 * does not reload the picture. The follow button's tag carries the user id. A tap checks
 * connectivity, then asks the current user to follow that id and, on success, switches the button
 * background.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FollowCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.DarenData;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.com.RoundImageView;
import com.lorrodex.whysoul.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class WSViewDarenItemAdapter extends BaseAdapter {
	private List<DarenData> list = new ArrayList<DarenData>();
	private Context context;
	
	/**
	 * Holds the caller's list by reference; getCount reads its size directly, so the list must be
	 * set.
	 */
	public WSViewDarenItemAdapter(Context cc, List<DarenData> lists) {
		context = cc;
		list = lists;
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
		ViewHolder holder;
		if (convertView == null) {
			try {
				convertView = LayoutInflater.from(context).inflate(R.layout.daren_item, null);
			} catch (InflateException e) {
				// If inflation throws, the still-null convertView is returned.
				return convertView;
			}
			
			holder = new ViewHolder();
			
			holder.darenheadImg = (RoundImageView) convertView.findViewById(R.id.darenheadImg);
			holder.meiliTV = (TextView) convertView.findViewById(R.id.meiliTV);
			holder.daren_name = (TextView) convertView.findViewById(R.id.daren_name);
			holder.daren_content = (TextView) convertView.findViewById(R.id.daren_content);
			holder.daren_guanzhu = (ImageView) convertView.findViewById(R.id.daren_guanzhu);
			
			holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final DarenData thedata = list.get(position);
		if (thedata!=null) {
			
			// A reload happens only when the URL differs from the one stored in the tag. The
			// placeholder is set first so a recycled row does not briefly show the previous user's
			// avatar.
			if (holder.darenheadImg.getTag()==null||(!holder.darenheadImg.getTag().equals(thedata.headUrl))) {
				
				holder.darenheadImg.setImageResource(R.drawable.default_head1);
				//使用ImageLoader加载图片
				WSApp.imageloader.displayImage(thedata.headUrl, holder.darenheadImg);
				
				holder.darenheadImg.setTag(thedata.headUrl);
			}
			
			holder.meiliTV.setText("魅力值："+thedata.meili);
			holder.daren_name.setText(thedata.name);
			holder.daren_content.setText(thedata.content);
			
			// Tools.getFocusState is handed the button and the user id before the click listener
			// is attached.
			Tools.getFocusState(holder.daren_guanzhu, thedata.userid, true);
			
			// The three previews follow the same skip-if-same-URL rule as the avatar, using
			// default_img as their placeholder.
			if (holder.img1.getTag()==null||(!holder.img1.getTag().equals(thedata.imgurl1))) {
				holder.img1.setImageResource(R.drawable.default_img);
				//使用ImageLoader加载图片
				WSApp.imageloader.displayImage(thedata.imgurl1, holder.img1);
				
				holder.img1.setTag(thedata.imgurl1);
			}
			
			if (holder.img2.getTag()==null||(!holder.img2.getTag().equals(thedata.imgurl2))) {
				holder.img2.setImageResource(R.drawable.default_img);
				//使用ImageLoader加载图片
				WSApp.imageloader.displayImage(thedata.imgurl2, holder.img2);
				
				holder.img2.setTag(thedata.imgurl2);
			}
			
			if (holder.img3.getTag()==null||(!holder.img3.getTag().equals(thedata.imgurl3))) {
				holder.img3.setImageResource(R.drawable.default_img);
				//使用ImageLoader加载图片
				WSApp.imageloader.displayImage(thedata.imgurl3, holder.img3);
				
				holder.img3.setTag(thedata.imgurl3);
			}

			// The user id travels in the tag so the listener reads it when tapped rather than
			// capturing it.
			holder.daren_guanzhu.setTag(thedata.userid);
			// A new listener is attached on every bind. Because it reads the id from the view's
			// tag at click time, a recycled row follows the user it currently shows.
			holder.daren_guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The analytics event is logged before the network check, so taps made while
					// offline are counted too.
					Tools.eventTongji(context, "帖子_关注按钮");
					if (Tools.isOutNetWork(context)) {
						Tools.showToast(context, "网络连接断开，请检查网络。");
					}else{
						 // A missing or empty id makes the tap do nothing beyond the analytics
						 // event.
						 if (v.getTag()!=null&&!v.getTag().toString().equals("")) {
							 User.getCurrentUser().followInBackground(v.getTag().toString(), new FollowCallback<AVObject>() {
						 			@Override
						 			public void done(AVObject object, AVException e) {
						 				if (e == null) {
						 					// 关注成功
											Toast.makeText(context, "关注成功", Toast.LENGTH_LONG).show();
											// On success only the background changes; the button
											// stays clickable.
											v.setBackgroundResource(R.drawable.main_item_focused);
						 				} else {
						 					// 关注失败
											Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
						 				}
						 			}
						 		});
						}
					}
							
				}
			});
			
			
		}

		return convertView;
	}
	
	class ViewHolder
	{
		public RoundImageView darenheadImg;
		public TextView meiliTV;
		public TextView daren_name;
		public TextView daren_content;
		public ImageView daren_guanzhu;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
	}
}
