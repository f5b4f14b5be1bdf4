package com.bugtags.library.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.bugtags.library.R;

/** Lies over the first report: how to tag the screenshot; its button closes it. */
public class GuideFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_guide;
    }

    @Override
    protected void initViews(ViewGroup container, Bundle savedInstanceState) {
        container.findViewById(R.id.okButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dispatcher.pop();
    }
}
