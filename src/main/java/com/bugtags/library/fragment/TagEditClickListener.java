/*
 * Edit button of ReportFragment's tag menu: opens TagEditFragment with the selected tag's data
 * under "tag" and request code 200, which onFragmentResult treats as an edit.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

class TagEditClickListener implements DialogInterface.OnClickListener {

    final ReportFragment owner;

    TagEditClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also fires the menu's cancel listener.
        dialog.cancel();
        Bundle bundle = new Bundle();
        bundle.putParcelable("tag", owner.selectedTag.getData());
        this.owner.host.openFragment(TagEditFragment.class, bundle, false, 200);
    }
}
