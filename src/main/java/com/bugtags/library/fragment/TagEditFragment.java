/*
 * Editor screen for a single tag, where the user writes a description and picks a type, a priority
 * and an assignee, then submits or cancels. initViews registers this fragment as listener on each
 * tag view and fills the views from a "tag" argument when one is given. It then marks which entry
 * in the shared member list is the current assignee. Only one tag view is active at a time: the
 * tag listeners, the priority picker and member taps all go through onTagSelected, which keeps
 * that in activeTagView. submit packs the chosen values into a Bundle for the dispatcher, and
 * closeEditor pops the screen without a result.
 */
package com.bugtags.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.R;
import com.bugtags.library.base.Request;
import com.bugtags.library.biz.AvatarUrls;
import com.bugtags.library.biz.LocationHelper;
import com.bugtags.library.issue.TagData;
import com.bugtags.library.network.ImageLoader;
import com.bugtags.library.ui.HorizontalListView;
import com.bugtags.library.ui.report.BaseTagView;
import com.bugtags.library.ui.report.TagAssigneeView;
import com.bugtags.library.ui.report.TagPriorityPickView;
import com.bugtags.library.ui.report.TagPriorityView;
import com.bugtags.library.ui.report.TagTypeView;
import com.bugtags.library.ui.rounded.CircleImageView;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;

public class TagEditFragment extends BaseFragment implements TagPriorityPickView.PriorityListener, BaseTagView.StateListener {
    /**
     * Shows the chosen assignee; the id stored on it is what submit sends under "assignee".
     */
    TagAssigneeView assigneeView;
    private EditText descriptionText;
    private TagTypeView typeView;
    private TagPriorityView priorityView;
    private TagPriorityPickView priorityPickView;
    private HorizontalListView assigneeListView;
    /**
     * The tag view that is currently active, or null when none is; onTagSelected keeps at most one
     * active.
     */
    private BaseTagView activeTagView;
    /**
     * Member list from LocationHelper. Each entry gets a client-side "x-client-member-check" flag,
     * and MemberAdapter reads it to draw the check mark.
     */
    private JsonData members;
    private MemberAdapter memberAdapter;
    private int memberIconSize;
    private int assigneeIconSize;

    /**
     * Sets the flag on the one member whose "id" equals newMember's and clears it on all others,
     * so the adapter refresh shows exactly one check. Passing assigneeView to onTagSelected
     * toggles it: if the assignee tag was active, picking a member deactivates it.
     */
    private void selectMember(JsonData newMember) {
        for (int i = 0; i < members.length(); i++) {
            JsonData member = members.get(i);
            member.put("x-client-member-check", member.getString("id").equals(newMember.getString("id")));
        }

        memberAdapter.notifyDataSetChanged();

        onTagSelected(assigneeView);

        bindAssignee(newMember);
    }

    /**
     * Loads the avatar at the assignee-tag pixel size and stores the member's nickname and id on
     * assigneeView; submit reads the id stored here.
     */
    private void bindAssignee(JsonData member) {
        ImageLoader.load(assigneeView.getLeftImage(), AvatarUrls.getAvatarUrl(member.getString("avatar"), assigneeIconSize));
        assigneeView.setNickname(member.getString("nickname"));
        assigneeView.setAssignee(member.getString("id"));
    }

    final void closeEditor() {
        dispatcher.pop();
    }

    final void submit() {
        String des = descriptionText.getText().toString();

        // A null, empty or whitespace-only description makes finishing do nothing: no request is
        // built and the editor stays open.
        if (TextUtils.isEmpty(des) || des.trim().length() == 0) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", typeView.getType());
        bundle.putInt("priority", priorityView.getPriority());
        bundle.putString("assignee", assigneeView.getAssignee());
        bundle.putString("des", des);

        // The Bundle keys "type", "priority", "assignee" and "des" carry the edited tag back
        // through the dispatcher.
        Request request = Request.create(this, null, bundle, requestId, false);
        request.code = 200;

        dispatcher.submit(request);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_tag_edit;
    }

    @Override
    protected void initViews(ViewGroup container, Bundle savedInstanceState) {
        // Both sizes are read once here, because getView and bindAssignee pass them to AvatarUrls
        // for every avatar they load.
        memberIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_member_icon_size);
        assigneeIconSize = getResources().getDimensionPixelSize(R.dimen.btg_report_tag_assignee_size);

        descriptionText = (EditText)container.findViewById(R.id.desText);

        assigneeListView = (HorizontalListView)container.findViewById(R.id.assigneeListView);

        typeView = (TagTypeView)container.findViewById(R.id.typeView);
        typeView.setStateListener(this);

        priorityPickView = (TagPriorityPickView)container.findViewById(R.id.priorityPickView);
        priorityPickView.setPriorityListener(this);
        priorityView = (TagPriorityView)container.findViewById(R.id.priorityView);
        priorityView.setStateListener(this);
        priorityView.setSlaveView(priorityPickView);

        assigneeView = (TagAssigneeView)container.findViewById(R.id.assigneeView);
        assigneeView.setLeftImage(R.drawable.btg_icon_account).setRightImage(R.drawable.btg_btn_arrow);
        assigneeView.setStateListener(this);
        assigneeView.setSlaveView(assigneeListView);

        container.findViewById(R.id.finishButton).setOnClickListener(new FinishClickListener(this));
        container.findViewById(R.id.cancelButton).setOnClickListener(new CancelClickListener(this));

        DebugLogger.log(this, "data:" + arguments);

        // "-1" means no preset assignee. It stays that way when there is no "tag" argument, and
        // then each member's own "checked" field picks the default instead.
        String defaultAssignee = "-1";
        TagData tag;

        // Editing an existing tag: both priority views get the same value, so the displayed
        // priority and the picker start in step.
        if (arguments != null && (tag = arguments.getParcelable("tag")) != null) {
            descriptionText.setText(tag.getDescription());
            typeView.setType(tag.getType());
            priorityView.setPriority(tag.getPriority());
            priorityPickView.setPriority(tag.getPriority());
            assigneeView.setAssignee(tag.getAssignee());

            defaultAssignee = tag.getAssignee();
        }

        members = LocationHelper.getInstance().getMembers();

        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                JsonData member = members.get(i);

                // With a preset assignee the match is by id; otherwise it is by the member's
                // "checked" field. Every match is bound in turn, so if several members are
                // checked, the last one is what assigneeView shows.
                if (!defaultAssignee.equals("-1")) {

                    if (member.getString("id").equals(defaultAssignee)) {
                        member.put("x-client-member-check", true);

                        bindAssignee(member);
                    } else {
                        member.put("x-client-member-check", false);
                    }
                } else {
                    if (member.getBoolean("checked")) {
                        member.put("x-client-member-check", true);

                        bindAssignee(member);

                    } else {
                        member.put("x-client-member-check", false);
                    }
                }
            }

            // The adapter and the click listeners are set up only when members is non-null;
            // otherwise memberAdapter stays null and the assignee list shows nothing.
            memberAdapter = new MemberAdapter(members);

            assigneeListView.setAdapter(memberAdapter);
            assigneeListView.setOnClickListener(new AssigneeClickListener(this));
            assigneeListView.setOnItemClickListener(memberAdapter);
        }
    }

    /**
     * Called by the priority picker. Copies the picked value to the displayed priority tag, then
     * toggles that tag through onTagSelected, so picking while the priority tag is active
     * deactivates it.
     */
    @Override
    public void onPriorityChanged(TagPriorityPickView tag, int value) {
        priorityView.setPriority(value);

        onTagSelected(priorityView);
    }

    /**
     * The current tag is always deactivated first. A different tag is then activated; the same tag
     * again leaves none active. Example: with typeView active, tapping priorityView deactivates
     * typeView, activates priorityView and calls dispatcher.collapse(). Tapping priorityView again
     * only deactivates it and sets activeTagView to null. Activating typeView never collapses.
     */
    @Override
    public void onTagSelected(BaseTagView tag) {
        if (activeTagView != null) {
            activeTagView.deactivate();
        }

        if (activeTagView != tag) {
            activeTagView = tag;

            activeTagView.activate();

            if (activeTagView != typeView) {
                dispatcher.collapse();
            }
        } else {
            activeTagView = null;
        }
    }

    /**
     * Hides the soft keyboard opened for the description field, using that field's window token.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionText.getWindowToken(), 0);
    }

    /**
     * Listener registration follows the resume/pause cycle: each onResume registers and each
     * onPause unregisters.
     */
    @Override
    public void onPause() {
        unregisterListeners();

        super.onPause();
    }

    @Override
    public void onResume() {
        registerListeners();

        super.onResume();
    }

    /**
     * Holds the three child views of one member row, so a recycled row does not need findViewById
     * again.
     */
    private class MemberViewHolder {
        CircleImageView avatarView;
        ImageView checkedView;
        TextView nameView;
    }

    /**
     * Supplies the member list to the horizontal list and passes each tapped member to
     * selectMember. Item ids are simply positions.
     */
    class MemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private JsonData members;

        public MemberAdapter(JsonData data) {
            members = data;
        }

        public JsonData getMember(int position) {
            // Returns null only when the list itself is null.
            return members == null ? null : members.get(position);
        }

        @Override
        public int getCount() {
            return members == null ? 0 : members.length();
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JsonData member = getMember(position);

            MemberViewHolder holder;

            // The first time a row is used, the layout is inflated and a holder is stored in the
            // view's tag. Recycled rows reuse that holder, so every field below has to be reset
            // for the new member.
            if (convertView == null) {
                convertView = View.inflate(TagEditFragment.this.getHostContext(), R.layout.btg_view_member, null);

                holder = new MemberViewHolder();

                holder.avatarView = (CircleImageView)convertView.findViewById(R.id.iconImage);
                holder.checkedView = (ImageView)convertView.findViewById(R.id.checkedImage);
                holder.nameView = (TextView)convertView.findViewById(R.id.nameText);

                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder)convertView.getTag();
            }

            holder.nameView.setText(member.getString("nickname"));
            // INVISIBLE rather than GONE keeps the check's space, so checked and unchecked rows
            // stay the same width.
            holder.checkedView.setVisibility(member.getBoolean("x-client-member-check") ? View.VISIBLE : View.INVISIBLE);

            ImageLoader.load(holder.avatarView, AvatarUrls.getAvatarUrl(member.getString("avatar"), memberIconSize));

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            JsonData newMember = getMember(position);

            selectMember(newMember);
        }
    }
}
