/*
 * Hosts a SwitchLayout of pages and tracks the current page in mCurSel. Paging past the last child
 * closes the activity, and goBtn opens WSViewLogo and closes this one.
 */
package com.lorrodex.whysoul.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrodex.whysoul.R;

import yanbin.switchLayout.OnViewChangeListener;
import yanbin.switchLayout.SwitchLayout;

public class SwitchActivity extends Activity{
    
	SwitchLayout switchLayout;
	
	int mViewCount;
    int mCurSel;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_main);
		init();
	}
	
	private void init(){
		switchLayout = (SwitchLayout)findViewById(R.id.switchLayoutID);
		mViewCount = switchLayout.getChildCount();
		
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}
	public void goBtn(View view) {
		Intent intent = new Intent(SwitchActivity.this,WSViewLogo.class);
		startActivity(intent);
		finish();
	}
	
	private void setCurPoint(int pos){
		// Ignores indexes outside 0..mViewCount-1 and the page that is already current. mCurSel
		// starts at 0, so page 0 is never taken as a change.
		if(pos <0 || pos > mViewCount-1 ||  mCurSel == pos ) return;
		mCurSel = pos;
		
	}
	
	private class MOnViewChangeListener implements OnViewChangeListener{
		@Override
		public void onViewChange(int view) {
			System.out.println("view:--"+view);
			if(view <0 ||  mCurSel == view ) return;
			// An index past the last child finishes the activity; setCurPoint then rejects it, so
			// mCurSel stays unchanged.
			if(view > mViewCount - 1){
				System.out.println("finish activity");
				SwitchActivity.this.finish();
			}
			setCurPoint(view);
		}
	}
	
	
	private class MOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// The view's tag must be an Integer page index, or the cast fails.
			int pos = (Integer)(v.getTag());
			System.out.println("pos:--"+pos);
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
		
	}

}
