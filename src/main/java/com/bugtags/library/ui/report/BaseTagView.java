package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.R;

/**
 * One of the tag editor's choices (type, priority, assignee): an icon, a text and a second icon
 * in a row. A tap hands it to the state listener. While active it is highlighted and shows its
 * slave view, the picker that goes with it.
 */
public class BaseTagView extends LinearLayout implements View.OnClickListener {

    public interface StateListener {
        void onTagSelected(BaseTagView tag);
    }

    protected final ImageView leftImage;
    protected final TextView middleText;
    protected final ImageView rightImage;
    private StateListener stateListener;
    private View slaveView;

    public BaseTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.btg_view_tag_state, this);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        middleText = (TextView) findViewById(R.id.middleText);
        rightImage = (ImageView) findViewById(R.id.rightImage);
        setOnClickListener(this);
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setSlaveView(View view) {
        slaveView = view;
    }

    public void activate() {
        setBackgroundResource(R.color.btg_global_gray);
        if (slaveView != null) {
            slaveView.setVisibility(VISIBLE);
        }
    }

    public void deactivate() {
        setBackgroundResource(0);
        if (slaveView != null) {
            slaveView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        stateListener.onTagSelected(this);
    }
}
