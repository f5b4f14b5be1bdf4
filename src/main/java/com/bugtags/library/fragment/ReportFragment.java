/*
 * Screen for tagging a captured screenshot and submitting it as an issue. initViews loads the
 * image from file_path, locks the orientation and subscribes to IssueRelay, which delivers the
 * Issue to onRelayEvent. A tap on the cloud calls addTagAt, which opens TagEditFragment with
 * request code 100; a tap on a tag opens a menu whose edit item reopens it with code 200, and
 * onFragmentResult handles both. submitReport puts up to three tags on the draft and submits at
 * once if the Issue has arrived; otherwise onRelayEvent submits when it does.
 */
package com.bugtags.library.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.base.ActivityResult;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueDraft;
import com.bugtags.library.issue.TagData;
import com.bugtags.library.issue.pipeline.ImageSubmitJob;
import com.bugtags.library.issue.pipeline.PipelineJob;
import com.bugtags.library.issue.pipeline.PipelineJob.PipelineJobListener;
import com.bugtags.library.issue.relay.IssueRelay;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.PreferenceUtils;
import com.bugtags.library.utils.BackPressHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.bugtags.library.ui.tag.TagCloudView;
import com.bugtags.library.ui.tag.TagCloudView.TagManipulator;
import com.bugtags.library.ui.tag.TagView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends BaseFragment implements PipelineJobListener, TagManipulator, BackPressHandler {

    private ImageView capturedImageView;
    /**
     * Tag picked in onTagClicked; TagEditClickListener and the code-200 result branch both act on
     * it.
     */
    TagView selectedTag;
    /**
     * Last tap point from addTagAt, kept until the code-100 result places the new tag there.
     */
    private Point tapPoint = new Point();
    private ImageView pinImageView;
    TagCloudView tagCloudView;
    private BroadcastReceiver receiver;
    /**
     * Obtained lazily in onFragmentResult and recycled in onDestroy; indexed by tag priority to
     * get the priority icon.
     */
    private TypedArray priorityResources;
    /**
     * Created in onRelayEvent only when the Issue arrives before any submit; cancelled in
     * onDestroy.
     */
    private ImageSubmitJob submitJob;
    String filePath;
    private IssueDraft draft;
    /**
     * Tag data built by submitReport; non-null means a submit is waiting for the Issue.
     */
    private ArrayList tags;
    /**
     * Configuration orientation from the ori argument, defaulting to portrait.
     */
    private int orientation;
    /**
     * Set by onRelayEvent; whether it is set decides if submitReport submits right away.
     */
    private Issue issue;

    final void onCloseClicked() {
        confirmDiscard();
    }

    /**
     * Needs at least one tag. Each tag's anchor point is copied into its TagData as x and y before
     * the list is stored on the draft.
     */
    final void submitReport() {
        List<TagView> views = this.tagCloudView.getTagViews();
        if (views.size() < 1) {
            this.host.showToast(R.string.btg_tag_num_min);
            return;
        }
        ArrayList tagData = new ArrayList();
        for (TagView tagView : views) {
            Point point = tagView.getAnchorPos();
            TagData data = tagView.getData();
            data.setX((long) point.x).setY((long) point.y);
            DebugLogger.debug(this, " tag: " + data);
            tagData.add(data);
        }
        this.tags = tagData;
        if (draft != null) {
            draft.setTags(this.tags);
        }
        // With no Issue yet, progress is shown; onRelayEvent hides it and submits, because tags is
        // now set.
        if (issue != null) {
            submitAndFinish();
        } else {
            showProgress(0);
        }
    }

    /**
     * Sends start_type 3, dispatches the Issue through IssueRelay and closes the host activity.
     */
    private void submitAndFinish() {
        Intent intent = new Intent(getHostActivity(), BugtagsService.class);
        intent.putExtra("start_type", 3);
        getHostActivity().startService(intent);
        IssueRelay.getInstance().dispatch(this.issue);
        getHostActivity().finish();
    }

    /**
     * On API 19 and later, hides the status and navigation bars in sticky immersive mode with a
     * stable fullscreen layout; older versions are left unchanged. onFragmentResult applies it
     * again after each tag edit returns.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getHostActivity().getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Asks before leaving; both the close button and back press come here.
     */
    private void confirmDiscard() {
        ContextThemeWrapper theme = new ContextThemeWrapper(getHostActivity(), R.style.BtgAlertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setMessage(R.string.btg_report_discard_alert).
                setPositiveButton(R.string.btg_global_confirm, new DiscardConfirmClickListener(this))
                .setNegativeButton(R.string.btg_global_cancel, new DiscardCancelClickListener(this))
                .setOnCancelListener(new DiscardCancelListener(this))
                .show()
                .setCanceledOnTouchOutside(true);
        registerEvents();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_report;
    }

    @Override
    public void addTagAt(int pX, int pY) {
        // Caps the cloud at three tags; a fourth tap only shows a toast.
        if (this.tagCloudView.getTagViews().size() >= 3) {
            this.host.showToast(R.string.btg_tag_num_max);
            return;
        }
        tapPoint.x = pX;
        tapPoint.y = pY;
        int width = pinImageView.getWidth();
        int height = pinImageView.getHeight();
        // Centres the pin on the tap: for a 40x60 pin tapped at (200, 300), the margins become 180
        // and 270.
        int targetX = pX - width / 2;
        int targetY = pY - height / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pinImageView.getLayoutParams();
        params.leftMargin = targetX;
        params.topMargin = targetY;
        pinImageView.setLayoutParams(params);
        pinImageView.setVisibility(View.VISIBLE);
        // Request code 100 marks a new tag; onFragmentResult sees it and adds the tag at tapPoint.
        this.host.openFragment(TagEditFragment.class, null, false, 100);
    }

    @Override
    protected void initViews(ViewGroup contentViewContainer, Bundle savedInstanceState) {
        // Without arguments, filePath stays null so the error branch below runs, and orientation
        // stays 0, which matches neither case of the switch.
        if (args != null) {
            filePath = args.getString("file_path");
            orientation = args.getInt("ori", Configuration.ORIENTATION_PORTRAIT);
        }
        DebugLogger.debug(this, "file path :" + filePath);
        DebugLogger.debug(this, "ori :" + orientation);
        // Locks to the screenshot's orientation while the sensor variant still allows both
        // landscape or both portrait rotations; any other value leaves rotation free.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
        }
        // Registered before the file path check, so onDestroy's unregister finds it even when the
        // screen closes on the error branch.
        this.receiver = new ReportActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SdkConfig.getConfirmAction());
        filter.addAction(SdkConfig.getCancelAction());
        getHostActivity().registerReceiver(this.receiver, filter);
        this.capturedImageView = (ImageView) contentViewContainer.findViewById(R.id.capturedImage);
        this.tagCloudView = (TagCloudView) contentViewContainer.findViewById(R.id.tagCloudView);
        this.pinImageView = (ImageView) contentViewContainer.findViewById(R.id.pinImage);
        if (filePath != null) {
            capturedImageView.setImageURI(Uri.fromFile(new File(filePath)));
            // Fades the screenshot in over 500 ms; the overshoot interpolator makes the animated
            // alpha pass 1 before it settles.
            ObjectAnimator animator = ObjectAnimator.ofFloat(capturedImageView, "alpha", new float[]{0.0f, 1.0f});
            animator.setDuration(500L).setInterpolator(new OvershootInterpolator());
            animator.start();
            draft = new IssueDraft();
            draft.setFilePath(filePath);
            // Subscribes this fragment so IssueRelay delivers the Issue to onRelayEvent.
            IssueRelay.getInstance().register(1, this);
            tagCloudView.setTagManipulator(this);
            hideSystemUi();
            // The guide opens only on a fresh start and only once, until that preference is
            // cleared, because the flag is committed before the guide is shown.
            if (savedInstanceState == null && !PreferenceUtils.getPreferences(getHostActivity()).getBoolean("x-com.bugtags.library-guide_shown", false)) {
                PreferenceUtils.getEditor(getHostActivity()).putBoolean("x-com.bugtags.library-guide_shown", true).commit();
                this.host.openFragment(GuideFragment.class, null, false, 0);
            }
        } else {
            DebugLogger.error(this, "file path null!");
            this.host.showToast(R.string.btg_global_error);
            this.host.finishFragment();
        }
    }

    @Override
    public void onTagClicked(TagView tagView) {
        // Remembered so the menu's buttons know which tag to act on.
        selectedTag = tagView;
        ContextThemeWrapper theme = new ContextThemeWrapper(getHostActivity(), R.style.BtgAlertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setTitle(R.string.btg_tag_menu_info);
        builder.setMessage(tagView.getData().getDescription())
                .setPositiveButton(R.string.btg_tag_menu_edit, new TagEditClickListener(this))
                .setNeutralButton(R.string.btg_tag_menu_delete, new TagDeleteClickListener(this))
                .setNegativeButton(R.string.btg_global_cancel, new TagMenuCancelClickListener(this))
                .setOnCancelListener(new TagMenuCancelListener(this))
                .show()
                .setCanceledOnTouchOutside(true);
        registerEvents();
    }

    @Override
    public void onRelayEvent(Object sender, Object... args) {
        // Only IssueRelay senders count, and args[0] must be the Issue. If submitReport has
        // already run, the tags go on the draft and the report is sent at once; otherwise an
        // ImageSubmitJob is created with this fragment as its listener.
        if (sender instanceof IssueRelay) {
            hideProgress();
            this.issue = (Issue) args[0];
            this.issue.attachDraft(this.draft);
            if (this.tags != null) {
                if (draft != null) {
                    draft.setTags(this.tags);
                }
                submitAndFinish();
            } else {
                this.submitJob = new ImageSubmitJob(this.issue, this.draft);
                this.submitJob.addListener(this);
            }
        }
    }

    @Override
    public void onJobDone(PipelineJob pipelineJob) {
        // Copies the finished job's record into the draft.
        if (pipelineJob instanceof ImageSubmitJob) {
            ImageSubmitJob submitJob = (ImageSubmitJob) pipelineJob;
            draft.setRecord(submitJob.getRecord());
            DebugLogger.debug(this, "send succeed:" + submitJob.getRecord());
        }
    }

    @Override
    public void onJobFailed(PipelineJob pipelineJob) {
    }

    @Override
    public void onFragmentResult(ActivityResult activityResult) {
        super.onFragmentResult(activityResult);
        hideSystemUi();
        // The pin marked the pending tap; it is hidden whether or not a tag was saved.
        pinImageView.setVisibility(View.GONE);
        if (activityResult != null && (activityResult.sender instanceof TagEditFragment)) {
            // Only result code 200 from TagEditFragment changes anything: request code 100 adds a
            // tag at the stored tap, and request code 200 edits selectedTag.
            if (activityResult.resultCode == 200) {
                Bundle extras = activityResult.extras;
                if (activityResult.requestCode == 100) {
                    int pX = this.tapPoint.x;
                    int pY = this.tapPoint.y;
                    if (this.priorityResources == null) {
                        this.priorityResources = getResources().obtainTypedArray(R.array.btg_tag_priority_res);
                    }
                    String description = extras.getString("des");
                    // Missing extras default to type 1 and priority 1; type 1 picks the bug icon,
                    // any other type the improve icon, and the priority indexes
                    // btg_tag_priority_res.
                    int type = extras.getInt("type", 1);
                    int priority = extras.getInt("priority", 1);
                    String assignee = extras.getString("assignee");
                    TagView tagView = this.tagCloudView.addTag(pX, pY, description, (type == 1 ? R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve), this.priorityResources.getResourceId(priority, -1));
                    TagData data = tagView.getData();
                    data.setPriority(priority);
                    data.setDescription(description);
                    data.setType(type);
                    data.setAssignee(assignee);
                } else if (activityResult.requestCode == 200) {
                    String description = extras.getString("des");
                    int type = extras.getInt("type", 1);
                    int priority = extras.getInt("priority", 1);
                    String assignee = extras.getString("assignee");
                    if (this.selectedTag != null) {
                        this.selectedTag.setIcon((type == 1 ? R.drawable.btg_icon_issue_type_bug : R.drawable.btg_icon_issue_type_improve), this.priorityResources.getResourceId(priority, -1));
                        this.selectedTag.setText(description);
                        this.selectedTag.getData().setDescription(description).setType(type).setPriority(priority).setAssignee(assignee);
                    }
                }
            }
        }
    }

    /**
     * Back press always goes through the discard dialog.
     */
    @Override
    public boolean onBackPressed() {
        confirmDiscard();
        return false;
    }

    @Override
    public void onDestroy() {
        // Releases the TypedArray, stops a pending ImageSubmitJob and drops the receiver
        // registered in initViews.
        super.onDestroy();
        if (this.priorityResources != null) {
            this.priorityResources.recycle();
        }
        if (submitJob != null) {
            this.submitJob.cancel(true);
        }
        getHostActivity().unregisterReceiver(this.receiver);
    }

}
