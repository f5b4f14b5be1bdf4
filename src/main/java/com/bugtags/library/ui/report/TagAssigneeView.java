package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The tag's assignee: the member's avatar and nickname, and the member's id ("-1" for nobody);
 * its slave view is the member list.
 */
public class TagAssigneeView extends BaseTagView {

    private String assignee = "-1";

    public TagAssigneeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAssigneeView setLeftImage(int resId) {
        leftImage.setImageResource(resId);
        return this;
    }

    public void setRightImage(int resId) {
        rightImage.setImageResource(resId);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public void setNickname(String nickname) {
        middleText.setText(nickname);
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAssignee() {
        return assignee;
    }
}
