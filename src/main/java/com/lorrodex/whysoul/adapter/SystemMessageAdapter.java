/*
 * Binds a list of SystemMessageData entries to list rows, each showing the sender's avatar and
 * nickname, the message text, a relative time and a preview image. getView inflates or recycles a
 * row and hands it to iniDatas, which picks a filler by the item's type string. Every filler first
 * calls iniheadview for the shared sender part, then loads its own preview into zan_img. Image
 * views keep the URL they last loaded in a tag, so a recycled row skips reloading the same
 * picture. all_relay's tag holds the bound item, which lets the asynchronous query in iniUser tell
 * whether its row still shows that item.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.WSApp;
import com.lorrodex.whysoul.bean.Photo;
import com.lorrodex.whysoul.bean.SystemMessageData;
import com.lorrodex.whysoul.bitmap.StringUtils;
import com.lorrodex.whysoul.com.RoundImageView;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WSViewUser_new;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single listener serves every row, because the clicked view's tag carries the user id to open.
 */
public class SystemMessageAdapter extends BaseAdapter implements View.OnClickListener{
	private List<SystemMessageData> datalist = new ArrayList<SystemMessageData>();
	private Context context;
	/**
	 * Keeps the caller's list itself rather than a copy, so a null list shows zero rows through
	 * getCount.
	 */
	public SystemMessageAdapter(Context c,List<SystemMessageData> list){
		context = c;
		datalist = list;
		
	}
	@Override
	public int getCount() {
		return datalist == null?0:datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The holder is stored under the tag_pl_all_head_pos key of the row view; if inflation
		// throws, the still-null convertView is returned.
		if (convertView == null) {
			try {
				convertView = LayoutInflater.from(context).inflate(R.layout.system_message_item, null);
			} catch (InflateException e) {
				return convertView;
			}
			holder = new ViewHolder();
			holder.headImg = (RoundImageView) convertView.findViewById(R.id.headImg);
			holder.zan_name = (TextView) convertView.findViewById(R.id.zan_name);
			holder.times = (TextView) convertView.findViewById(R.id.times);
			holder.all_relay = (LinearLayout) convertView.findViewById(R.id.all_relay);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
			
			convertView.setTag(R.id.tag_pl_all_head_pos,holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag(R.id.tag_pl_all_head_pos);		
		}		
		
		// A null entry leaves the recycled row showing whatever it last displayed.
		final SystemMessageData itemData = datalist.get(position);
		if (itemData!=null) {
			iniDatas(itemData,holder,position);
			
		}
		
		return convertView;
	}
	
	/**
	 * Only the four listed type strings fill the row; any other value leaves the recycled row's
	 * views as they were.
	 */
	public void iniDatas(final SystemMessageData itemData,ViewHolder holder,int pos){
		String type = itemData.type;
		if (type.equals("webPage")) {
			iniWebPage(itemData, holder, pos);
		}else if (type.equals("_User")) {
			iniUser(itemData, holder, pos);
		}else if (type.equals("Topic")) {
			iniTopic(itemData, holder, pos);
		}else if (type.equals("Photo")) {
			iniPhoto(itemData, holder, pos);
		}
	
	}
	public void iniWebPage(final SystemMessageData itemData,ViewHolder holder,int pos){
		iniheadview(itemData, holder, pos);

		// The tag holds the last URL given to this view. For example, a row recycled from an item
		// with URL A that now gets URL B sees A != B, shows the placeholder, starts loading B and
		// stores B. Showing the placeholder first keeps the old picture from staying visible while
		// B loads.
		if (holder.zan_img.getTag() == null || !holder.zan_img.getTag().equals(itemData.photoUrl)) {
			holder.zan_img.setImageResource(R.drawable.default_head1);
			//使用ImageLoader加载图片
		    WSApp.imageloader.displayImage(itemData.photoUrl, holder.zan_img);
			
			holder.zan_img.setTag(itemData.photoUrl);
		}
		// This item reference is what the asynchronous check in iniUser compares against.
		holder.all_relay.setTag(R.id.tag_pl_all_head_img, itemData);
	}
	public void iniUser(final SystemMessageData itemData,final ViewHolder holder,int pos){
		iniheadview(itemData, holder, pos);
		 AVObject user = itemData.obj;
		 if(user!=null){
			 // A pointer that has not been fetched is rebuilt as a bare _User reference from its
			 // object id, so the query below matches on that id alone.
			 if (!user.isDataAvailable()) {//说明只是一个user对象的引用
				 user = AVObject.createWithoutData("_User", user.getObjectId());
			 }
		 }
		 Date date = new Date();
		 // Asks for the newest photo owned by this user that is not deleted and was created before
		 // now: it sorts by createdAt descending and keeps one result.
		 AVQuery<AVObject> query = new AVQuery<AVObject>("Photo");
		 query.setLimit(1);
		 query.whereEqualTo("owner", user);
		 query.whereEqualTo("deleted", false);
		 query.whereLessThan("createdAt", date);
		 query.addDescendingOrder("createdAt");
		 query.findInBackground(new FindCallback<AVObject>() {
		 	
		 	@Override
		 	public void done(List<AVObject> postList, AVException e) {
		 		if(e==null ){
		 			// This compares by identity with the item stored in all_relay's tag at the end
		 			// of iniUser. If the row has been rebound to another item since the query
		 			// started, the result is dropped instead of painting the wrong preview.
		 			if (postList!=null&&postList.size()>0&&holder.all_relay.getTag(R.id.tag_pl_all_head_img)==itemData) {
		 				AVObject tempphoto = postList.get(0);
		 				AVFile file = tempphoto.getAVFile("imageFile");
		 				if (file!=null) {
		 					// The tag keeps the full file URL, while the view loads a thumbnail
		 					// whose 71 x 74 dp size is converted to pixels, so the skip check
		 					// compares original URLs.
		 					if (holder.zan_img.getTag()==null||(!holder.zan_img.getTag().equals(file.getUrl()))) {
		 						holder.zan_img.setImageResource(R.drawable.default_head1);
		 						String url = file.getThumbnailUrl(false, Tools.dip2px(context, 71), Tools.dip2px(context, 74));
								//使用ImageLoader加载图片
						        WSApp.imageloader.displayImage(url, holder.zan_img);
		 						holder.zan_img.setTag(file.getUrl());
							}
						}
		 				
					}
				}
			}
		});
		holder.all_relay.setTag(R.id.tag_pl_all_head_img, itemData);
	}
	public void iniTopic(final SystemMessageData itemData,ViewHolder holder,int pos){
		iniheadview(itemData, holder, pos);
		 AVObject obj = itemData.obj;
		 if (obj!=null) {
			 // The cover photo is cast to Photo; a missing cover gives no file, and the preview is
			 // then left unchanged.
			 Photo photo = (Photo) obj.getAVObject("coverPhoto");
			 AVFile file = photo == null ? null : photo.getImageFile();
			 if (file!=null) {
				if (holder.zan_img.getTag()==null||(!holder.zan_img.getTag().equals(file.getUrl()))) {
					holder.zan_img.setImageResource(R.drawable.default_head1);
					String url = file.getThumbnailUrl(false, Tools.dip2px(context, 71), Tools.dip2px(context, 74));
					//使用ImageLoader加载图片
				    WSApp.imageloader.displayImage(url, holder.zan_img);
					
					holder.zan_img.setTag(file.getUrl());
				}
				
			}
		 	holder.all_relay.setTag(R.id.tag_pl_all_head_img, itemData);
		}
		
	}
	public void iniPhoto(final SystemMessageData itemData,ViewHolder holder,int pos){
		iniheadview(itemData, holder, pos);
		 // The preview is a thumbnail of the photo object's own imageFile.
		 AVObject  obj= itemData.obj;
		 AVFile file = obj.getAVFile("imageFile");
		 if (file!=null) {
			if (holder.zan_img.getTag()==null||(!holder.zan_img.getTag().equals(file.getUrl()))) {
				holder.zan_img.setImageResource(R.drawable.default_head1);
				String url = file.getThumbnailUrl(false, Tools.dip2px(context, 71), Tools.dip2px(context, 74));
				//使用ImageLoader加载图片
			    WSApp.imageloader.displayImage(url, holder.zan_img);
			    
				holder.zan_img.setTag(file.getUrl());
			}
			
		}
	 	holder.all_relay.setTag(R.id.tag_pl_all_head_img, itemData);
	}
	
	/**
	 * Fills the sender part. The avatar URL is kept under the tag_pl_all_head_img key of headImg,
	 * and the sender's object id is kept under tag_pl_all_head_pos on both headImg and zan_name
	 * for onClick to read.
	 */
	public void iniheadview(final SystemMessageData itemData,ViewHolder holder,int pos){
		if(itemData.sender!=null){
			 AVObject sender=itemData.sender;
			 AVFile file = sender.getAVFile("avatar");
			 if (file!=null) {
				if (holder.headImg.getTag(R.id.tag_pl_all_head_img)==null||(!holder.headImg.getTag(R.id.tag_pl_all_head_img).equals(file.getUrl()))) {
					holder.headImg.setImageResource(R.drawable.default_head1);
					
					// The avatar thumbnail is requested at a fixed 80 x 80, passed as-is, unlike
					// the dp-converted preview sizes.
					String url = file.getThumbnailUrl(false, 80, 80);
					//使用ImageLoader加载图片
				    WSApp.imageloader.displayImage(url, holder.headImg);
					
					holder.headImg.setTag(R.id.tag_pl_all_head_img,file.getUrl());
					
				}
				
			}
			 holder.headImg.setTag(R.id.tag_pl_all_head_pos, sender.getObjectId());
			 holder.zan_name.setTag(R.id.tag_pl_all_head_pos, sender.getObjectId());
			 
			 holder.zan_name.setText(sender.getString("nickname"));
			 
			 holder.headImg.setOnClickListener(this);
			 holder.zan_name.setOnClickListener(this);
				
		}else{
			 // With no sender, any pending load is cancelled so a late image meant for the row's
			 // previous item cannot land here. The cleared tag forces a reload when the row is
			 // next bound to a sender, and removing the listeners makes the avatar and name inert.
			 WSApp.imageloader.cancelDisplayTask(holder.headImg);
			 holder.headImg.setImageResource(R.drawable.default_head1);
			 holder.headImg.setTag(R.id.tag_pl_all_head_img, null);
			 holder.zan_name.setText("");
			 holder.headImg.setOnClickListener(null);
			 holder.zan_name.setOnClickListener(null);
			 holder.headImg.setClickable(false);
			 holder.zan_name.setClickable(false);
		}
		 holder.content.setText(itemData.text);
		 // When createdAt is null the time text is not touched, so a recycled row keeps its
		 // previous time.
		 if(itemData.createdAt!=null){
			 String temptime = StringUtils.friendly_time(itemData.createdAt);
			 holder.times.setText(temptime);
		 }
		 

	}
	/**
	 * The avatar and the nickname both open the profile screen, passing the sender id stored in
	 * the tapped view's tag as the userId extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headImg:
		case R.id.zan_name:
			Intent intent = new Intent(context, WSViewUser_new.class);
	        intent.putExtra("userId", v.getTag(R.id.tag_pl_all_head_pos).toString());
	        context.startActivity(intent);
			break;

		default:
			break;
		}
	}


/**
 * Caches a row's child views so findViewById runs only once for each inflated row.
 */
class ViewHolder
{
	public LinearLayout all_relay;
	public RoundImageView headImg;
	public TextView zan_name;
	public TextView times;
	public TextView content;
	public ImageView zan_img;
	
	
}
}
