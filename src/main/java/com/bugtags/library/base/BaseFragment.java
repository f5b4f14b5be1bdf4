/*
 * Abstract base for screens: onCreateView inflates the layout named by getLayoutId, makes it fill
 * its parent when the root has no layout params, attaches a touch listener, and then hands the
 * root to initView. setParams copies a bundle and a layout id from a FragmentParams. onDataLoaded,
 * onDataUpdated and onFragmentResult are empty hooks for subclasses to override.
 */
package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    public FragmentHelper helper;
    
    protected Bundle arguments;
    
    protected ViewGroup contentView;
    protected int layoutId;
    

    /**
     * Stores the bundle and id in fields; onCreateView takes its layout from getLayoutId, so each
     * subclass decides whether layoutId is used.
     */
    public void setParams(FragmentParams params) {
        this.arguments = params.arguments;
        this.layoutId = params.layoutId;
    }

    public void onDataLoaded(FragmentParams params) {
    }
    
    public void onDataUpdated(FragmentParams params) {
        
    }

    /** The result of a screen that this one opened. */
    public void onFragmentResult(ActivityResult result) {
    }

    protected abstract void initView(ViewGroup container, Bundle savedInstanceState);
    protected abstract int getLayoutId();
    
    /**
     * Returning null, the default, makes onCreateView install a FragmentTouchListener.
     */
    protected View.OnTouchListener getTouchListener() {
        return null;
    }
    
    public boolean isEnabled() {
        return true;
    }
    
    public HostActivity getHostActivity() {
        // Returns null while the fragment is detached, and throws ClassCastException if the host
        // activity is of another type.
        return (HostActivity) this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is assigned before super.onCreate runs, so it is already set during the
        // superclass's onCreate.
        helper = new FragmentHelper(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent leaves the root with no layout params, which is why the
        // check below supplies them.
        contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        if (contentView.getLayoutParams() == null) {
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Subclasses may supply their own touch listener; otherwise the default one is used
        View.OnTouchListener touchListener = getTouchListener();
        if (touchListener == null) {
            touchListener = new FragmentTouchListener(this);
        }
        contentView.setOnTouchListener(touchListener);
        // initView runs only after the touch listener is attached.
        initView(contentView, savedInstanceState);
        return contentView;
    }

}
