/*
 * Animates the button to the left edge. Each 5 ms tick turns elapsed time into a spring step t =
 * elapsed/5 and sets x = minX + springOffset(t, targetX), where targetX holds the distance to
 * minX. onFinish pins x to minX, docks left, clears animating, re-lays out the menu and saves the
 * position.
 */
package com.bugtags.library.fab;

import android.os.CountDownTimer;
import android.view.WindowManager;

class SnapLeftTimer extends CountDownTimer {

	WindowManager.LayoutParams params;
	final FloatingActionMenu owner;

	final int targetX;

	SnapLeftTimer(FloatingActionMenu owner, long millisInFuture, long countDownInterval, int targetX) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.targetX = targetX;
		params = (WindowManager.LayoutParams) this.owner.actionView.getLayoutParams();
	}
	
	@Override
	public void onFinish() {
		params.x = owner.minX;
		owner.applyLayout(params);
		owner.dockSide = 0;
		owner.animating = false;
		owner.updateLayout();
		owner.saveButtonPosition();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long period = 500 - millisUntilFinished;
		long t = period / 5;
		int newX = this.owner.minX + (int) this.owner.springOffset(t, this.targetX);
		params.x = newX;
		owner.applyLayout(params);
	}
}
