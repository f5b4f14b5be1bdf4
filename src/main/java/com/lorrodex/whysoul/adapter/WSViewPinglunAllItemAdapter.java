/*
 * Binds a list of PinglunAllData entries, each wrapping a comment AVObject, into list rows showing
 * a score icon (hidden for replies), author nickname, content, elapsed time, a like-count button
 * and an avatar loaded through WSApp.imageloader. getView stores per-row values as view tags
 * (position on the zan button, author objectId on the name and avatar), and the click handlers
 * read them back later. Tapping zan calls dianZan, which saves a LikeComment in the background and
 * then has getDianzan refresh likeCount and redraw the button. Tapping the name or avatar opens
 * WSViewUser_new for that author. Every handler first checks Tools.isOutNetWork and only shows a
 * toast when offline.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.PinglunAllData;
import com.lorrodex.whysoul.bean.User;
import com.lorrodex.whysoul.bean.WSPhotoBean;
import com.lorrodex.whysoul.com.RoundImageView;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WSViewUser_new;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WSViewPinglunAllItemAdapter extends BaseAdapter {

	Context context;
	/**
	 * The constructor replaces this with the caller's list reference rather than a copy, so the
	 * adapter reads whatever the caller's list holds.
	 */
	List<PinglunAllData> list = new ArrayList<>();
	
	public WSViewPinglunAllItemAdapter(Context c,WSPhotoBean photo,List<PinglunAllData> data) {
		super();
		context  = c;
		this.list  = data;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.wsview_pinglun_item, null);
			holder = new ViewHolder();
			holder.tip = (ImageView) convertView.findViewById(R.id.all_pl_item_tips);
			holder.score = (ImageView) convertView.findViewById(R.id.all_pl_item_score);
			holder.name = (TextView) convertView.findViewById(R.id.all_pl_item_name);
			holder.content = (TextView) convertView.findViewById(R.id.all_pl_item_content);
			holder.timeStr = (TextView) convertView.findViewById(R.id.all_pl_item_time);
			holder.zan = (Button) convertView.findViewById(R.id.all_pl_item_zan);
			holder.userHead = (RoundImageView) convertView.findViewById(R.id.all_pinglun_headImg);
			holder.huifuText = (TextView) convertView.findViewById(R.id.all_pl_item_huifu);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Runs before the null-comment check, so the tip icon is reset on every row.
		updateIcon(holder.tip, position);
		AVObject comment = list.get(position).getComment();
		if(comment != null){
		    boolean isReply = comment.getBoolean("isReplyComment");
			// Stays -1000000 when the comment has no score object; that value still reaches
			// Tools.setContents, while reply rows skip Tools.setFens.
			int pingfen = -1000000;
			if(comment.getAVObject("score") != null){
				pingfen = comment.getAVObject("score").getInt("value");
			}
			if(isReply){
				holder.score.setVisibility(View.INVISIBLE);
			}else {
				holder.score.setVisibility(View.VISIBLE);
				Tools.setFens(pingfen, holder.score);
			}
			String name = "";
			if(comment.getAVObject("author") != null){
				name = comment.getAVObject("author").getString("nickname");
			}
			holder.name.setText(name);
			Tools.setContents(comment,pingfen, isReply, holder.content,holder.huifuText);
			Date time = comment.getCreatedAt();
			Date currentDate = new Date();
			String timess = Tools.getDatePoor(time, currentDate);
			holder.timeStr.setText(timess+"前");
			int zan = comment.getInt("likeCount");
			holder.zan.setText(String.valueOf(zan));
			Resources res = context.getResources();  
			// Both drawables need bounds because setCompoundDrawables draws with the drawable's
			// existing bounds. A count of 0 or less gets zan_s with grey text; anything above gets
			// zan with blue text.
			Drawable img_off = res.getDrawable(R.drawable.zan_s);  
			Drawable img_on = res.getDrawable(R.drawable.zan);  
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());  
	        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());  
			if(zan <= 0){
				holder.zan.setCompoundDrawables(img_off, null, null, null); 
				holder.zan.setTextColor(Color.GRAY);
			}else {
				holder.zan.setCompoundDrawables(img_on, null, null, null); 
				holder.zan.setTextColor(context.getResources().getColor(R.color.blue_text_color));
			}
			// The position comes from the button tag set at the end of this method; if the tag is
			// missing, it falls back to 0.
			holder.zan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tools.eventTongji(context, "所有评论_点赞按钮");
	        		if(Tools.isOutNetWork(context)){
	            		Tools.showToast(context, "网络连接断开，请检查网络。");
	            	}else {
	            		int poss = 0;
	            		if(v.getTag() != null){
	            			poss = (Integer) v.getTag();
	            		}
	            		TextView textview = (TextView) v;
	            		dianZan(poss, textview);
	            	}
				}
			});
			// Opens the profile only when the name carries an author objectId, so rows without an
			// author do nothing on tap.
			holder.name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tools.eventTongji(context, "所有评论_查看个人");
					if(Tools.isOutNetWork(context)){
	            		Tools.showToast(context, "网络连接断开，请检查网络。");
	            	}else if(v.getTag() != null) {
	    				Intent intent = new Intent(context,WSViewUser_new.class);
	            		intent.putExtra("userId", v.getTag().toString());
	            		context.startActivity(intent);
	            	}
				}
			});
			AVObject author = comment.getAVObject("author");
			AVFile headFile = author != null ? author.getAVFile("avatar") : null;
			// Reloads only when the avatar's tag holds a different full file URL. A recycled row
			// showing the same author keeps its image instead of flashing the placeholder. The
			// request itself uses the 60x60 thumbnail URL.
			if(headFile != null){
				if(holder.userHead == null || !headFile.getUrl().equals(holder.userHead.getTag(R.id.tag_pl_all_head_img))){
					holder.userHead.setImageResource(R.drawable.default_head1);
					String url = headFile.getThumbnailUrl(false, 60, 60);
					WSApp.imageloader.displayImage(url, holder.userHead);
					holder.userHead.setTag(R.id.tag_pl_all_head_img,headFile.getUrl());
				}
			}else{
				// Cancels any pending load left from the row's previous use so a late download
				// cannot overwrite the placeholder. It also clears the URL tag so the next real
				// avatar is loaded.
				WSApp.imageloader.cancelDisplayTask(holder.userHead);
				holder.userHead.setImageResource(R.drawable.default_head1);
				holder.userHead.setTag(R.id.tag_pl_all_head_img,null);
			}
			// Kept under a separate tag key from the URL so both values can be stored on the same
			// view.
			holder.userHead.setTag(R.id.tag_pl_all_head_pos, author != null ? author.getObjectId() : null);
			holder.userHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Tools.eventTongji(context, "所有评论_查看个人");
					if(Tools.isOutNetWork(context)){
	            		Tools.showToast(context, "网络连接断开，请检查网络。");
	            	}else if(v.getTag(R.id.tag_pl_all_head_pos) != null) {
	    				Intent intent = new Intent(context,WSViewUser_new.class);
	            		intent.putExtra("userId", v.getTag(R.id.tag_pl_all_head_pos).toString());
	            		context.startActivity(intent);
	            	}
				}
			});
			String createTime = comment.getCreatedAt().toString();
			holder.content.setTag(createTime);
		// These tag updates sit inside the comment check, so a recycled row whose entry has no
		// comment keeps the tags and listeners from its earlier binding.
		convertView.setBackgroundColor(Color.WHITE);
		holder.zan.setTag(position);
		holder.name.setTag(author != null ? author.getObjectId() : null);
		}
		return convertView;
	}
	
	/**
	 * Ignores a negative position or a null view. On success it shows a toast and refreshes the
	 * count through getDianzan. Any save error takes the other branch, which shows the alternate
	 * toast and prints the message.
	 */
	public void dianZan(final int pos,final TextView textview) {
		if(pos >= 0){
		 if(textview != null){
			AVObject avObject = new AVObject("LikeComment");
			avObject.put("user", User.getCurrentUser());
			avObject.put("comment", list.get(pos).getComment());
			avObject.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(AVException e) {
					if(e == null){
						Toast.makeText(context, "点赞成功", Toast.LENGTH_LONG).show();
						getDianzan(pos,textview);
					}else {
						Toast.makeText(context, "已点赞!", Toast.LENGTH_LONG).show();
						System.out.println(e.getMessage());
					}
				}
			});
		 }
		}
	}

	/**
	 * Refreshes only the likeCount key of the comment. On error the button is left unchanged; on
	 * success it always switches to the blue text and zan drawable, since a successful like means
	 * the count is above zero.
	 */
	public void getDianzan(int pos, final TextView textview) {
		list.get(pos).getComment().refreshInBackground("likeCount",new RefreshCallback<AVObject>() {

			@Override
			public void done(AVObject avObject, AVException e) {
				if(e != null){
					return;
				}
				textview.setText(String.valueOf(avObject.getInt("likeCount")));
				textview.setTextColor(context.getResources().getColor(R.color.blue_text_color));
				Drawable drawable = context.getResources().getDrawable(R.drawable.zan);  
	            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	            //放置  
	            textview.setCompoundDrawables(drawable, null, null, null);  
			}
		});
	}

	/**
	 * Hides the icon first. userid stays empty when pos is out of range or the comment or author
	 * is missing, so no match is possible then. Position 0 is never shown: for example, your own
	 * comment at pos 0 stays invisible, while at pos 2 it shows the my drawable. A non-null
	 * current user is required here.
	 */
	public void updateIcon(ImageView icon, int pos) {
		icon.setVisibility(View.INVISIBLE);
		String userid = "";
		if(list.size() > 0 && list.size() > pos && list.get(pos).getComment() != null && list.get(pos).getComment().getAVObject("author") != null){
			userid = list.get(pos).getComment().getAVObject("author").getObjectId();
		}
		if(userid.equals(User.getCurrentUser().getObjectId()) && pos != 0){
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.my);
		}else if(pos != 0){
			icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stored as the convertView tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder{
		ImageView tip;
		ImageView score;
		TextView name;
		TextView content;
		TextView huifuText;
		TextView timeStr;
		Button zan;
		RoundImageView userHead;
	}
}
