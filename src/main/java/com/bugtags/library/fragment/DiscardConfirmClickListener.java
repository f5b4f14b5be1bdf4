package com.bugtags.library.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.bugtags.library.BugtagsService;

import java.io.File;

/** Discards the report: its screenshot goes, the floating button gets its normal menu back and the screen closes. */
class DiscardConfirmClickListener implements DialogInterface.OnClickListener {

    final ReportFragment owner;

    DiscardConfirmClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new File(owner.filePath).delete();
        Intent intent = new Intent(owner.getHostActivity(), BugtagsService.class);
        intent.putExtra("start_type", 3);
        owner.getHostActivity().startService(intent);
        owner.getHostActivity().finish();
    }
}
