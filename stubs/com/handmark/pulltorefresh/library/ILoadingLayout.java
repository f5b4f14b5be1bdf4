/*
 * Stand-in for the unserved pull-to-refresh library (com.handmark.pulltorefresh.library), written from the app's
 * callers: the labels of a pull indicator.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);

	void setLastUpdatedLabel(CharSequence label);
}
