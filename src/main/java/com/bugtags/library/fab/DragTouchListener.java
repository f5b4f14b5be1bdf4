/*
 * Turns touches on the action button into drags, taps and edge snaps. DOWN records the time and
 * both the raw and layout positions; MOVE shifts the button by the raw delta through moveTo. For
 * example, down at raw (500,800) with layout (900,300), then a move to (450,820), calls
 * moveTo(850,320). Returning true keeps the MOVE and UP events coming to this listener.
 */
package com.bugtags.library.fab;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class DragTouchListener implements View.OnTouchListener {

final FloatingActionMenu owner;

DragTouchListener(FloatingActionMenu owner) {
this.owner = owner;
}

@Override
public boolean onTouch(View v, MotionEvent event) {
WindowManager.LayoutParams actionParams = (WindowManager.LayoutParams) owner.actionView.getLayoutParams();
int rawX = (int) event.getRawX();
int rawY = (int) event.getRawY();
owner.updateBounds();
switch (event.getAction()) {
case MotionEvent.ACTION_DOWN:
owner.touchDownTime = System.currentTimeMillis();
owner.touchStartX = rawX;
owner.touchStartY = rawY;
owner.startLayoutX = actionParams.x;
owner.startLayoutY = actionParams.y;
break;
case MotionEvent.ACTION_UP:
int touchDeltaX = rawX - owner.touchStartX;
int touchDeltaY = rawY - owner.touchStartY;
int xDistance = Math.abs(touchDeltaX);
int yDistance = Math.abs(touchDeltaY);
int distance = 5;
// A tap means under 5 px of movement on each axis and under 300 ms. A tap that expands the menu
// skips the snap below, while one that collapses it snaps.
if (xDistance < distance && yDistance < distance) {
long duration = System.currentTimeMillis() - owner.touchDownTime;
if (duration < 300) {
owner.onActionClicked();
}
}
if (!owner.expanded) {
int curX = owner.startLayoutX + touchDeltaX;
int curY = owner.startLayoutY + touchDeltaY;
owner.snapToNearestEdge(curX, curY, actionParams);
}
break;
case MotionEvent.ACTION_MOVE:
touchDeltaX = rawX - owner.touchStartX;
touchDeltaY = rawY - owner.touchStartY;
int curX = owner.startLayoutX + touchDeltaX;
int curY = owner.startLayoutY + touchDeltaY;
if (!owner.expanded) {
owner.moveTo(curX, curY, actionParams);
}
break;
}
return true;
}
}
