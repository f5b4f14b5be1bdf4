/*
 * Mirrors SnapLeftTimer for the right edge: x = maxX - springOffset(t, targetX), with targetX
 * holding the distance to maxX. It starts at the release point, swings past maxX and settles.
 * onFinish pins x to maxX, sets dockSide 1, clears animating, updates the menu and saves the
 * position.
 */
package com.bugtags.library.fab;

import android.os.CountDownTimer;
import android.view.WindowManager;

class SnapRightTimer extends CountDownTimer {

	WindowManager.LayoutParams params;
	final FloatingActionMenu owner;

	final int targetX;

	SnapRightTimer(FloatingActionMenu owner, long millisInFuture, long countDownInterval, int targetX) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
		this.targetX = targetX;
		params = (WindowManager.LayoutParams) this.owner.actionView.getLayoutParams();
	}

	@Override
	public void onFinish() {
		params.x = owner.maxX;
		owner.applyLayout(params);
		owner.dockSide = 1;
		owner.animating = false;
		owner.updateLayout();
		owner.saveButtonPosition();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		long period = 500 - millisUntilFinished;
		long t = period / 5;
		int newX = this.owner.maxX - (int) this.owner.springOffset(t, this.targetX);
		params.x = newX;
		owner.applyLayout(params);
	}
}
