/*
 * Builds rows for a feed of AVObjects that are either likes on a comment or follows, and getView
 * picks the branch for each row. getView reuses rows through a ViewHolder kept in the view's tag,
 * then iniZan or iniGuanzhus loads thumbnails through WSApp.imageloader, fills the text and stores
 * ids or positions in view tags. The adapter is itself the click listener for name, head and
 * photo, and onClick reads those tags back to open WSViewUser_new or WSViewPinLunAll. The follow
 * button gets its own listener that follows or unfollows for the current user and flips its label
 * and background on success.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lorrodex.whysoul.view.WSViewPinLunAll;
import com.lorrodex.whysoul.view.WSViewUser_new;

import java.util.ArrayList;
import java.util.List;

public class WSViewHudongListItemAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Replaced by the constructor with the caller's list reference, so changes the caller makes to
	 * that list show up on the next getCount or getView.
	 */
	private List<AVObject> list = new ArrayList<AVObject>();
	private Context context;

	public WSViewHudongListItemAdapter(Context context, List<AVObject> list) {
		this.context = context;
		this.list = list;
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
		// The id is just the row position, so it follows the list order rather than any object id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched before recycling so the same item is bound whether the row is new or reused.
		AVObject item = list.get(position);
		Tools.showLog("getview size= "+ list.size());
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wsview_hudong_list_item, null);
			 vh = new ViewHolder();
			 vh.head = (ImageView) convertView.findViewById(R.id.zan_head);
			 vh.name = (TextView) convertView.findViewById(R.id.zan_name);
			 vh.des = (TextView) convertView.findViewById(R.id.content);
			 vh.focus = (TextView) convertView.findViewById(R.id.focus);
				vh.img = (ImageView) convertView.findViewById(R.id.zan_img);
				

			// Storing the holder here lets later calls skip the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (item != null) 
		{
			// Items with a comment are likes; the others are follows
			if (item.getAVObject("comment")!= null) 
			{
				// Both branches set both views' visibility, because a reused row may come from the
				// other branch.
				vh.focus.setVisibility(View.GONE);
				vh.img.setVisibility(View.VISIBLE);
				iniZan(vh, item, position);
			} else 
			{
				vh.focus.setVisibility(View.VISIBLE);
				vh.img.setVisibility(View.GONE);
				iniGuanzhus(vh, item, position);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Offline clicks only show a toast and navigate nowhere.
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
		} else {
			int id = v.getId();

			Intent intent = new Intent();
			switch (id) {

			case R.id.zan_name:
			case R.id.zan_head:
				Tools.eventTongji(context, "消息_收到的赞_查看个人");
				intent.setClass(context, WSViewUser_new.class);
				// The tag holds the user object id that iniZan or iniGuanzhus stored at bind time.
				intent.putExtra("userId",
						v.getTag().toString());
				context.startActivity(intent);
				break;
			case R.id.zan_img:
				Tools.eventTongji(context, "消息_收到的赞_查看所有评论");
				// iniZan stores the row position under the tag_pl_all_head_img key, and onClick
				// looks the item up again in the current list.
				int idx=(Integer)v.getTag(R.id.tag_pl_all_head_img);
				AVObject item=list.get(idx);
				// Only like rows get the img listener, and those rows have a non-null comment,
				// which getView checked.
				AVObject tempPhoto=item.getAVObject("comment").getAVObject("photo");
				if (null==tempPhoto)
				{
					Toast.makeText(context, "该图片已删除", Toast.LENGTH_LONG).show();
					break;
				}
				intent.setClass(context, WSViewPinLunAll.class);
				
				intent.putExtra("objectid", tempPhoto.getObjectId());
				// The photo is handed over through a static setter as well as its object id extra,
				// and both are set before the activity starts.
				WSViewPinLunAll.setPhoto(tempPhoto);
				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Holds one row's child views; focus is shown only on follow rows and img only on like rows.
	 */
	public class ViewHolder {
		ImageView head;
		ImageView img;
		TextView name;
		TextView des;
		
		TextView focus;
	}

	public void iniZan(final ViewHolder vh, final AVObject item, final int position) {
		AVFile head = item.getAVObject("user").getAVFile("avatar");
		AVFile photoFile = null;
		if (item.getAVObject("comment") != null && item.getAVObject("comment").getAVObject("photo") != null) {
			photoFile = item.getAVObject("comment").getAVObject("photo").getAVFile("imageFile");
		}

		// The avatar loads only when the tag differs from the full URL, not the thumbnail URL; the
		// default image is set first so a reused row does not show the old avatar while loading.
		if (head != null && vh.head != null) {
			if (vh.head.getTag() == null
					|| !head.getUrl().equals(vh.head.getTag())) {

				vh.head.setImageResource(R.drawable.default_head1);
				String headUrl = head.getThumbnailUrl(false, 40, 40);
				WSApp.imageloader.displayImage(headUrl, vh.head);
				vh.head.setTag(head.getUrl());
			}
		} else {
			// Cancelling the pending load keeps a late result from landing on this row.
			WSApp.imageloader.cancelDisplayTask(vh.head);
			vh.head.setImageResource(R.drawable.default_head1);
		}
		if (photoFile != null && vh.img != null) {
			// The photo's URL sits under the keyed tag tag_pl_all_head_pos, apart from the plain
			// tag and the position key.
			if (vh.img.getTag(R.id.tag_pl_all_head_pos) == null
					|| !photoFile.getUrl().equals(vh.img.getTag(R.id.tag_pl_all_head_pos))) {
				vh.img.setImageResource(R.drawable.default_img);
				String imgUrl = photoFile.getThumbnailUrl(false, 40, 42);
				WSApp.imageloader.displayImage(imgUrl, vh.img);
				vh.img.setTag(R.id.tag_pl_all_head_pos, photoFile.getUrl());
			}
		} else {
			WSApp.imageloader.cancelDisplayTask(vh.img);
			vh.img.setImageResource(R.drawable.default_img);
			// Clearing the key makes the next bind with a photo reload it.
			vh.img.setTag(R.id.tag_pl_all_head_pos, null);
		}
		
		
		vh.name.setText(item.getAVObject("user").getString("nickname"));
		vh.des.setText("给你的评论一个大大的赞");
		vh.head.setOnClickListener(this);
		vh.name.setOnClickListener(this);
		vh.img.setOnClickListener(this);
		// These tags, plus the position on img, are what onClick reads.
		vh.head.setTag((item.getAVObject("user").getObjectId()));
		vh.name.setTag((item.getAVObject("user").getObjectId()));
		vh.img.setTag(R.id.tag_pl_all_head_img, position);
	}

	public void iniGuanzhus(final ViewHolder vh, final AVObject item, final int position) {
		AVFile avatarFile = null;
		if (item.getAVObject("followee")!=null) 
		{
			avatarFile = item.getAVObject("followee").getAVFile("avatar");
		}

		if (avatarFile != null) {

			if (vh.head.getTag() == null || !vh.head.getTag().equals(avatarFile.getUrl())) {
				String imgUrl = avatarFile.getThumbnailUrl(false,
						Contants.HeadImageWidth, Contants.HeadImageHeight);
				WSApp.imageloader.displayImage(imgUrl, vh.head);
				vh.head.setTag(avatarFile.getUrl());
			}

		} else {
			WSApp.imageloader.cancelDisplayTask(vh.head);
			vh.head.setImageResource(R.drawable.default_head1);
		}
		
		
		vh.name.setText(item.getAVObject("followee").getString("nickname"));
		vh.des.setText(item.getAVObject("followee").getString("introduction"));
		// Tools.getFocusState_new sets the button's initial state from the followee id.
		Tools.getFocusState_new(vh.focus, list.get(position).getAVUser("followee").getObjectId(),
				false);
		 // The click handler reads this id back as the user to follow or unfollow.
		 vh.focus.setTag(list.get(position).getAVUser("followee").getObjectId());
		// a recycled like row leaves its listeners: name and head open the followee
		vh.head.setOnClickListener(this);
		vh.name.setOnClickListener(this);
		vh.head.setTag(item.getAVObject("followee").getObjectId());
		vh.name.setTag(item.getAVObject("followee").getObjectId());

		// Captured as final so the async callbacks can update the same button.
		final TextView tv = vh.focus;
		vh.focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Tools.eventTongji(context, "个人_关注列表_关注按钮");

				final TextView textview = (TextView) v;
				// The label picks the action: a label equal to the one the unfollow success sets
				// means follow, and any other means unfollow.
				if (textview.getText().toString().equals("关注")) {
					User.getCurrentUser().followInBackground(
							v.getTag().toString(),
							new FollowCallback<AVObject>() {
								public void done(AVObject object, AVException e) {
									if (e == null) {
										Toast.makeText(context, "关注成功", Toast.LENGTH_LONG)
												.show();

										// On success the label and background flip, so the next
										// click takes the other branch; on failure only the error
										// message is shown and the label stays.
										tv.setText("已关注");

										tv.setBackgroundResource(R.drawable.guanzhued_bg);

									} else {
										Toast.makeText(context, e.getMessage(),
												Toast.LENGTH_LONG).show();

									}
								}
							});
				} else {

					User.getCurrentUser().unfollowInBackground(
							v.getTag().toString(),
							new FollowCallback<AVObject>() {
								public void done(AVObject object, AVException e) {
									if (e == null) {
										Toast.makeText(
												context,
												"取消关注成功", Toast.LENGTH_LONG).show();
										tv.setText("关注");

										tv.setBackgroundResource(R.drawable.guanzhu_bg);

									} else {
										Toast.makeText(context, e.getMessage(),
												Toast.LENGTH_LONG).show();

									}
								}
							});

				}

			}
		});

	}

}
