package com.bugtags.library.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bugtags.library.R;
import com.bugtags.library.utils.BackPressHandler;

/**
 * Hosts the library's screens (fragments) in a stack: the first one opened is the root, each later
 * one lies over the screen that opened it (its target, which gets its result) and Back or
 * finishFragment closes the top one; closing the root closes the activity. A screen that handles
 * Back itself says so by returning false from onBackPressed.
 */
public class HostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btg_activity);
    }

    BaseFragment getTopFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void openFragment(Class cls, Bundle arguments, boolean animate, int requestCode) {
        BaseFragment fragment;
        try {
            fragment = (BaseFragment) cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(cls + " is no screen", e);
        }
        FragmentParams params = new FragmentParams();
        params.arguments = arguments;
        fragment.setParams(params);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment top = getTopFragment();
        if (top != null) {
            fragment.setTargetFragment(top, requestCode);
            transaction.addToBackStack(null);
        }
        transaction.setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE);
        transaction.add(R.id.container, fragment).commit();
    }

    public void finishFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        if (!(top instanceof BackPressHandler) || ((BackPressHandler) top).onBackPressed()) {
            finishFragment();
        }
    }
}
