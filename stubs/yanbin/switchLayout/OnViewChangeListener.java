// Replacement for the outside yanbin.switchLayout pager library: told when a page settles.
package yanbin.switchLayout;

public interface OnViewChangeListener {
	void onViewChange(int view);
}
