/*
 * Lets the user pick at most one topic from the list passed in the starting intent, shown two per
 * row. Tapping a topic shows it as the current selection and stores its index in pos; tapping the
 * selection label resets pos to -1. Leaving by the back button or the system back key returns pos
 * as the extra "pos" with RESULT_OK, so the caller gets -1 when nothing is chosen.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

import java.util.List;

public class SelectTopic extends BaseActivity implements View.OnClickListener {
	private TextView select_topic_tipc_name = null;
	private TextView select_topic_select_topic_num = null;
	private Button select_topic_back = null;
	private ListView select_topic_tipc_list = null;
	private MyAdapter adapter = null;
	private Context context = null;
	/**
	 * Static, so it is shared by every instance of this screen and replaced whenever one of them
	 * runs iniDatas.
	 */
	private static List<String> datalist = null;
	private int pos= -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_topic);
		context = this;
		iniViews();
		iniDatas();
	}
	public void iniViews(){
		select_topic_tipc_name = (TextView)findViewById(R.id.select_topic_tipc_name);
		select_topic_back = (Button)findViewById(R.id.select_topic_back);
		select_topic_select_topic_num = (TextView)findViewById(R.id.select_topic_select_topic_num);
		select_topic_tipc_list = (ListView)findViewById(R.id.select_topic_tipc_list);
		select_topic_back.setOnClickListener(this);
		select_topic_tipc_name.setOnClickListener(this);
	}
	public void iniDatas(){
		datalist = getIntent().getStringArrayListExtra("topiclist");
		// A preselected index other than -1 is shown as the current selection right away. It must
		// be a valid position in datalist.
		pos = getIntent().getIntExtra("selectindex", -1);
		if(pos != -1){
			select_topic_select_topic_num.setText("选择的热门话题 （1/1）");
			select_topic_tipc_name.setVisibility(View.VISIBLE);
			select_topic_tipc_name.setBackgroundResource(R.drawable.ws_frame_shape);
			select_topic_tipc_name.setText("#"+datalist.get(pos)+"#");
		}else{
			select_topic_select_topic_num.setText("选择的热门话题 （0/1）");
			select_topic_tipc_name.setVisibility(View.INVISIBLE);
		}
		adapter = new MyAdapter();
		select_topic_tipc_list.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_topic_tipc_name:
			select_topic_tipc_name.setVisibility(View.INVISIBLE);
			select_topic_select_topic_num.setText("选择的热门话题 （0/1）");
			pos= -1;
			break;
		case R.id.select_topic_back:
			Intent intent = new Intent();
			intent.putExtra("pos", pos);
			setResult(RESULT_OK,intent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("pos", pos);
		setResult(RESULT_OK,intent);
		finish();
	}
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Two topics per row, rounded up: five topics give three rows.
			return datalist.size()%2==0?datalist.size()/2:datalist.size()/2+1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemView itemview;
			if(convertView==null){
				itemview = new ItemView();
				convertView = LayoutInflater.from(context).inflate(R.layout.fabu_biaoqian_list_item, null);
				itemview.text1 = (TextView)convertView.findViewById(R.id.text1);
				itemview.text2 = (TextView)convertView.findViewById(R.id.text2);
				convertView.setTag(itemview);
			}else{
				itemview = (ItemView)convertView.getTag();
			}
			// Row position shows topics position*2 and position*2+1. Visibility is set back to
			// VISIBLE because a recycled row may have had text2 hidden.
			if(datalist.size()>position*2){
				itemview.text1.setVisibility(View.VISIBLE);
				itemview.text1.setText("#"+datalist.get(position*2)+"#");
				itemview.text1.setBackgroundResource(R.drawable.ws_frame_shape);
			}
			if(datalist.size()>position*2+1){
				itemview.text2.setVisibility(View.VISIBLE);
				itemview.text2.setText("#"+datalist.get(position*2+1)+"#");
				itemview.text2.setBackgroundResource(R.drawable.ws_frame_shape);
			}
			// With an odd count, the last row has no second topic: for five topics, row 2 shows
			// topic 4 and hides text2.
			if(position == getCount()-1&&datalist.size()%2 != 0){
				itemview.text2.setVisibility(View.GONE);
			}
			// Listeners are rebound on every call so they capture this row's position, not the one
			// a recycled view was built for. The text1 listener also calls Tools.eventTongji.
			itemview.text1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.eventTongji(context,"发布_选择话题");

					select_topic_select_topic_num.setText("选择的热门话题 （1/1）");
					select_topic_tipc_name.setVisibility(View.VISIBLE);
					select_topic_tipc_name.setBackgroundResource(R.drawable.ws_frame_shape);
					select_topic_tipc_name.setText("#"+datalist.get(position*2)+"#");
					
					selectTip(position*2);
				}
			});
			itemview.text2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select_topic_select_topic_num.setText("选择的热门话题 （1/1）");
					select_topic_tipc_name.setVisibility(View.VISIBLE);
					select_topic_tipc_name.setBackgroundResource(R.drawable.ws_frame_shape);
					select_topic_tipc_name.setText("#"+datalist.get(position*2+1)+"#");
					selectTip(position*2+1);
				}
			});
			return convertView;
		}
		class ItemView{
			public TextView text1 = null;
			public TextView text2 = null;
		}
	}
	
	/**
	 * Only records the index; the label and count text are updated by the click handlers in
	 * MyAdapter.
	 */
	public void selectTip(int pos){
		this.pos = pos;
	}
}
