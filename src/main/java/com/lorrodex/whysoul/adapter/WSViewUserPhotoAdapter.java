/*
 * Shows a grid of photo AVObjects. Each cell starts an AsyncTask that builds a 174x181 thumbnail
 * URL off the main thread and loads it through WSApp.imageloader. The ImageView's tag records the
 * last URL loaded, so rebinding a cell with the same photo does nothing.
 */
package com.lorrodex.whysoul.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.InflateException;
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

public class WSViewUserPhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the list passed to the constructor, which is kept by reference.
	 */
	private List<AVObject> urls = new  ArrayList();

	public WSViewUserPhotoAdapter(List<AVObject> lists,Context con) {
		urls = lists;
		context = con;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			try {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.wsview_user_photo_item, null);
			} catch (InflateException e) {
				// If inflation fails, the still-null convertView is returned.
				return convertView;
			}

			holder.img = (ImageView) convertView.findViewById(R.id.user_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AVFile file = null;
		// Guards against a position past the end of the list; no file means no task is started.
		if(urls.size()>position){
			file = urls.get(position).getAVFile("imageFile");	
		}
		
		
		if(file != null){
			SetDataAsyncTask task = new SetDataAsyncTask(position,holder.img);
			task.execute(file);
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
	}

	
	
	
	//异步取得缩略图地址并加载图片
	private class SetDataAsyncTask extends AsyncTask<AVFile,Void,String> {
		public int position = 0;
		public boolean isClosed = false;
		public ImageView imgview;
		
		public SetDataAsyncTask(int pos,ImageView img){
			this.position = pos;
			this.imgview = img;
		}
		
		@Override
		protected String doInBackground(AVFile... params) {
			// Runs in the background; the 174x181 size is passed to AVFile.getThumbnailUrl.
			return params[0].getThumbnailUrl(false, 174, 181);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// A cell whose tag already equals this URL is left alone; otherwise it shows the
			// default image, starts the load and records the URL in the tag.
			if(result != null && (imgview.getTag()==null || !imgview.getTag().equals(result))){
				imgview.setImageResource(R.drawable.default_img);
				WSApp.imageloader.displayImage(result, imgview);
				imgview.setTag(result);
			}
		}
	}
}
