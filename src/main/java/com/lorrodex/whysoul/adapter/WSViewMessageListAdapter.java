/*
 * Builds rows for a list of comment AVObjects, showing the author avatar, the photo thumbnail, the
 * nickname, the content, how long ago it was posted and a score icon. getView reuses rows through
 * a ViewHolder, binds each field and stores the author id and photo object in view tags. onClick,
 * shared by head, name and photo, reads those tags to open the author's WSViewUser_new page or
 * WSViewPinLunAll for the photo. A null list gives zero rows, and a null item returns the reused
 * view without binding.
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

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WSViewPinLunAll;
import com.lorrodex.whysoul.view.WSViewUser_new;

import java.util.Date;
import java.util.List;

public class WSViewMessageListAdapter extends BaseAdapter implements
		View.OnClickListener {
	private List<AVObject> list;
	private Context context;

	public WSViewMessageListAdapter(Context context, List<AVObject> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return null == list ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.wsview_message_list_item, null);
			vh = new ViewHolder();
			vh.headImg = (ImageView) convertView.findViewById(R.id.headImg);
			vh.contentImg = (ImageView) convertView.findViewById(R.id.img);

			vh.name = (TextView) convertView.findViewById(R.id.name);
			
			vh.plTxt = (TextView) convertView.findViewById(R.id.content);
			vh.msg_item_huifu = (TextView) convertView
					.findViewById(R.id.msg_item_huifu);

			vh.userScore = (ImageView) convertView
					.findViewById(R.id.user_score);
			vh.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AVObject comments = list.get(position);

		// A null entry is skipped, and the view is returned with whatever it showed before.
		if (comments==null)
		{
			return convertView;
		}
		boolean isReplyComment = comments.getBoolean("isReplyComment");
		AVFile headAvFile = null;
		if (null != comments.getAVUser("author")) {
			headAvFile = comments.getAVUser("author").getAVFile(
					"avatar");
		}
		if (vh.headImg != null && headAvFile != null) 
		{
			// Loads a 60x60 thumbnail only when the tag differs from the full avatar URL.
			if (vh.headImg.getTag()==null||!headAvFile.getUrl().equals(
					vh.headImg.getTag())) {
				
				
				String imgUrl = headAvFile.getThumbnailUrl(false, 60, 60);
				WSApp.imageloader.displayImage(imgUrl, vh.headImg);
				
				vh.headImg.setTag(headAvFile.getUrl());
			}
		} else if (vh.headImg != null) {
			// With no avatar, any pending load is cancelled and the default head is shown.
			WSApp.imageloader.cancelDisplayTask(vh.headImg);
			vh.headImg.setImageResource(R.drawable.default_head1);
		}
		AVFile contentAvFile = null;

		if(null!=comments.getAVObject("photo"))
		{
			contentAvFile = comments.getAVObject("photo").getAVFile(
					"imageFile");
		}

		if (vh.contentImg != null && contentAvFile != null) 
		{
			// The photo URL is kept under the tag_pl_all_head_img key, so it does not clash with
			// the photo object stored under tag_pl_all_head_pos.
			if (vh.contentImg.getTag(R.id.tag_pl_all_head_img)==null|| !contentAvFile.getUrl().equals(
					vh.contentImg.getTag(R.id.tag_pl_all_head_img))) {
				
				
				String imgUrl = contentAvFile.getThumbnailUrl(false, 140, 140);
				WSApp.imageloader.displayImage(imgUrl, vh.contentImg);
				vh.contentImg.setTag(R.id.tag_pl_all_head_img, contentAvFile.getUrl());
			}
		} else if (vh.contentImg != null) {
			WSApp.imageloader.cancelDisplayTask(vh.contentImg);
			// With no photo, the image and its key are cleared, so a reused row shows no old
			// picture and the next photo always loads.
			vh.contentImg.setImageDrawable(null);
			vh.contentImg.setTag(R.id.tag_pl_all_head_img, null);
		}

		if (comments.getAVObject("author") != null) {
			vh.name.setText(comments.getAVObject("author").getString("nickname"));
		}

		// Placeholder score used when the comment has no score attached
		int dafen = -1000000;
		if (comments.getAVObject("score") != null) {
			// When a score object exists, its value field replaces the placeholder.
			dafen = comments.getAVObject("score").getInt("value");
		}

		Tools.setContents(comments, dafen, isReplyComment, vh.plTxt,
				vh.msg_item_huifu);
		// This runs after Tools.setContents, so plTxt ends up with the raw content field whatever
		// setContents wrote there.
		vh.plTxt.setText(comments.getString("content"));

		if (comments.getCreatedAt() != null) 
		{

			Date cd = list.get(position).getCreatedAt();
			Date nd = new Date();
			// Tools.getDatePoor gets the creation time and the current time to build the time
			// label.
			String str = Tools.getDatePoor(cd, nd);

			vh.time.setText(str);
		}
		if (isReplyComment) {
			// INVISIBLE hides the score icon for replies but keeps its space in the layout.
			vh.userScore.setVisibility(View.INVISIBLE);
		} else {
			vh.userScore.setVisibility(View.VISIBLE);
			Tools.setFens(dafen, vh.userScore);
		}

		vh.headImg.setOnClickListener(this);
		vh.name.setOnClickListener(this);
		vh.contentImg.setOnClickListener(this);
		AVObject author = comments.getAVObject("author");
		// A missing author leaves a null tag, and onClick then does nothing for head or name.
		vh.headImg.setTag(author == null ? null : author.getObjectId());
		vh.name.setTag(author == null ? null : author.getObjectId());
		// The whole photo object, or null, is stored so onClick can pass it to WSViewPinLunAll
		// without another lookup.
		vh.contentImg.setTag(R.id.tag_pl_all_head_pos,comments.getAVObject("photo"));

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Offline clicks only show a toast.
		if (Tools.isOutNetWork(context)) {
			Tools.showToast(context, "网络连接断开，请检查网络。");
		} else {
			int id = v.getId();

			Intent intent = new Intent();
			switch (id) {
			case R.id.name:
			case R.id.headImg:
				if (v.getTag() == null) {
					break;
				}
				Tools.eventTongji(context, "消息_互动消息_查看个人");
				intent.setClass(context, WSViewUser_new.class);
				intent.putExtra("userId",
						v.getTag().toString());
				context.startActivity(intent);
				break;
			case R.id.img:
				Tools.eventTongji(context, "消息_互动消息_查看所有评论");
				// Reads the object that getView stored under tag_pl_all_head_pos; null means the
				// comment had no photo.
				AVObject photo=(AVObject) v.getTag(R.id.tag_pl_all_head_pos);
				if (photo == null) {
					break;
				}
				intent.setClass(context, WSViewPinLunAll.class);
				intent.putExtra("objectid", photo.getObjectId());
				// The photo goes through a static setter as well as the objectid extra, both
				// before the activity starts.
				WSViewPinLunAll.setPhoto(photo);
				context.startActivity(intent);
				break;
				
			}
		}
	}

	public class ViewHolder {
		ImageView headImg;
		ImageView contentImg;
		TextView name;
		TextView plTxt;
		TextView msg_item_huifu;
		TextView time;
		ImageView userScore;
	}

	
}
