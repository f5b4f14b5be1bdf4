/*
 * Keeps the type as 1 or 2 and shows the matching icon and text. A tap flips the type before the
 * base class reports the tag as selected.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bugtags.library.R;

/** The tag's type, 1 a bug, 2 an improvement; a tap switches it. */
public class TagTypeView extends BaseTagView {

    private int type;

    public TagTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(1);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        // Any value other than 1 gets the improvement icon and text.
        leftImage.setImageResource(type == 1 ? R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve);
        middleText.setText(type == 1 ? R.string.btg_report_tag_bug : R.string.btg_report_tag_improve);
    }

    @Override
    public void onClick(View v) {
        setType(type == 1 ? 2 : 1);
        // Runs after setType, so the state listener already sees the new type.
        super.onClick(v);
    }
}
