/*
 * Runs a floating overlay control made of three system windows: a full-screen background, a menu
 * of item views and a draggable action button, all added through WindowManager as TYPE_PHONE
 * windows. DragTouchListener moves the button within bounds computed by updateBounds, and on
 * release SnapLeftTimer or SnapRightTimer animate it to an edge, set dockSide and save the
 * position to preferences. updateLayout then places the menu beside the button on the docked side,
 * and tapping the button expands or collapses it. menuState records which item set the menu holds,
 * and item clicks send broadcasts whose actions come from SdkConfig. Every window operation goes
 * through runSafely.
 */
package com.bugtags.library.fab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.AvatarUrls;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.log.UserStepRecorder;
import com.bugtags.library.network.ImageLoader;
import com.bugtags.library.ui.rounded.CircleImageView;
import com.bugtags.library.utils.PermissionUtil;
import com.bugtags.library.utils.PreferenceUtils;
import com.bugtags.library.utils.ViewTags;
import com.nineoldandroids.animation.ObjectAnimator;

public class FloatingActionMenu {

    /**
     * Static, so these values are shared by all instances and overwritten by each constructor;
     * updateBounds, updateLayout and the menu setup methods read them.
     */
    private static int menuItemSize;
    private static int negativeOffset;
    private static int actionSize;
    private static int actionOffset;

    private Handler handler;
    private BugtagsService service;
    private ImageView actionIcon;
    private ProgressBar progressBar;
    private String avatarUrl;
    /**
     * visible is cleared by hideActionView and set by setVisible; hidden is set only by hide() and
     * cleared by show(), and the UnlessHidden methods and refresh check it without changing it.
     */
    private boolean visible;
    private boolean hidden;

    /**
     * In MENU_STATE_NORMAL the menu holds the report item at index 0 and the CircleImageView
     * avatar at index 1, which setAvatarUrl depends on; in MENU_STATE_PUBLISH it holds the tick
     * and cross items.
     */
    private int menuState;
    final static int MENU_STATE_NORMAL = 0;
    final static int MENU_STATE_PUBLISH = 1;

    boolean expanded;
    /**
     * animating is true from the start of a snap until the timer's onFinish, and onActionClicked
     * ignores taps during that time.
     */
    boolean animating;
    /**
     * Set when runSafely opens the overlay settings screen; reset() clears it.
     */
    private boolean overlayPermissionRequested = false;
    WindowManager windowManager;
    private Point screenSize = new Point();

    /**
     * Bounds in window pixels for the button's top-left corner; updateBounds recomputes them and
     * DragTouchListener refreshes them on every touch event.
     */
    int minX;
    int maxX;
    private int edgePadding;
    private int maxY;

    ActionMenu menu;
    View background;
    RelativeLayout actionView;
    /**
     * 0 means docked left and 1 means docked right; it controls the menu's x position, its expand
     * direction and the icon rotation.
     */
    int dockSide;
    /**
     * Written on ACTION_DOWN by DragTouchListener and read on later events to compute drag deltas
     * and tap duration.
     */
    long touchDownTime;
    int touchStartX;
    int touchStartY;
    int startLayoutX;
    int startLayoutY;

    public FloatingActionMenu(BugtagsService service) {
        this.service = service;
        this.handler = new Handler();
        actionSize = service.getResources().getDimensionPixelSize(
                R.dimen.btg_fab_action_size);
        menuItemSize = service.getResources().getDimensionPixelSize(
                R.dimen.btg_fab_menu_item_size);
        actionOffset = service.getResources().getDimensionPixelOffset(
                 R.dimen.btg_fab_action_offset);
        negativeOffset = -actionOffset;
        // The dimension fields must be set before init, because updateBounds and updateLayout read
        // them.
        init();
        ViewTags.register("X-COM-BUGTAGS-FAB-VIEW-TAG");
    }

    /**
     * The keys must match the ones createActionView reads, so the button reappears where it was
     * last docked.
     */
    final void saveButtonPosition() {
        WindowManager.LayoutParams actionParams = (WindowManager.LayoutParams) actionView.getLayoutParams();
        int x = actionParams.x;
        int y = actionParams.y;
        PreferenceUtils.getEditor(this.service).putInt("x-com.bugtags.library-button_pos_x", x).commit();
        PreferenceUtils.getEditor(this.service).putInt("x-com.bugtags.library-button_pos_y", y).commit();
    }

    /**
     * Puts the menu beside the button. Docked left, its x is negativeOffset; docked right, its
     * right edge sits at screen width plus actionOffset. Its y centres it on the button. Example:
     * width 1080, menu 400x400, actionOffset 10, button y 300, actionSize 120 gives x
     * 1080-400+10=690 and y 300+60-200=160.
     */
    final void updateLayout() {
        WindowManager.LayoutParams actionParams = (WindowManager.LayoutParams) actionView.getLayoutParams();
        WindowManager.LayoutParams menuParams = (WindowManager.LayoutParams) menu.getLayoutParams();
        int actionX = actionParams.x;
        int actionY = actionParams.y;
        // Before the menu window is first measured both measured sizes are 0, so the expected
        // sizes are used instead.
        int menuWidth = menu.getMeasuredWidth() != 0 ? menu.getMeasuredWidth() : menu.getExpectedWidth();
        int menuHeight = menu.getMeasuredHeight() != 0 ? menu.getMeasuredHeight() : menu.getExpectedHeight();
        int menuX = dockSide == 0 ? negativeOffset : screenSize.x - menuWidth + actionOffset;
        int menuY = actionY + actionSize / 2 - menuHeight / 2;
        menuParams.x = menuX;
        menuParams.y = menuY;
        menu.setExpandDir(dockSide);
        runSafely(new UpdateMenuLayoutRunnable(this, menuParams));
    }

    private View.OnTouchListener createTouchListener() {
        return new DragTouchListener(this);
    }

    /**
     * Converts 25 dp to pixels, rounding up; at density 2.625 this is 65.625, which becomes 66.
     */
    private int getEdgePadding() {
        return (int) Math.ceil(25 * service.getApplicationContext().getResources().getDisplayMetrics().density);
    }

    private static final double DAMPING = 0.055D;
    private static final double OMEGA = 0.08D;

    /**
     * A damped cosine that equals target at t=0 and decays toward 0. For target 200, t=10 gives
     * 200*0.577*0.697≈80, and t=100 gives about -0.12. Past t≈19.6 the cosine turns negative, so
     * the button swings beyond the edge before settling.
     */
    final double springOffset(long t, long target) {
        return target * Math.exp(-DAMPING * t) * Math.cos(OMEGA * t);
    }

    /**
     * Example: curX 300 and minX -10 give distance 310, so the spring starts at the release point
     * and settles at minX. The 500 ms and 5 ms values are repeated inside the timer's onTick, so
     * they must change together.
     */
    private void snapToLeft(int curX) {
        this.animating = true;
        int duration = 500;
        int tick = 5;
        int distance = curX - this.minX;
        new SnapLeftTimer(this, duration, tick, distance).start();
    }

    /**
     * Clamps x to [minX, maxX] and y to [0, maxY]; for example y 2000 on a 1920-high screen with
     * actionSize 120 and padding 66 becomes 1734. updateLayout then moves the menu to follow the
     * button.
     */
    final void moveTo(int curX, int curY, WindowManager.LayoutParams actionParams) {
        if (curX < this.minX) {
            curX = this.minX;
        } else if (curX > this.maxX) {
            curX = this.maxX;
        }
        if (curY < 0) {
            curY = 0;
        } else if (curY > this.maxY) {
            curY = this.maxY;
        }
        actionParams.x = curX;
        actionParams.y = curY;
        runSafely(new MoveActionViewRunnable(this, actionParams));
        updateLayout();
    }

    void applyLayout(final WindowManager.LayoutParams params) {
        runSafely(new UpdateActionViewRunnable(this, params));
    }

    /**
     * Runs the runnable synchronously and swallows any exception. If the app has
     * SYSTEM_ALERT_WINDOW but on API 23 or later cannot draw overlays, it opens the overlay
     * settings screen for this package and records that request. In every other case the failure
     * is silently ignored.
     */
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            if (PermissionUtil.hasPermission(this.service, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this.service)) {
                    return;
                }
                Intent intentSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.service.getPackageName()));
                // NEW_TASK is needed because the activity is started from a service context, not
                // an activity.
                intentSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.service.startActivity(intentSettings);
                this.overlayPermissionRequested = true;
            }
        }
    }

    private void snapToRight(int curX) {
        this.animating = true;
        int duration = 500;
        int tick = 5;
        int distance = this.maxX - curX;
        new SnapRightTimer(this, duration, tick, distance).start();
    }

    /**
     * The edge is chosen from x alone: on a screen 1080 wide, curX 539 snaps left and 540 snaps
     * right.
     */
    final void snapToNearestEdge(int curX, int curY, WindowManager.LayoutParams actionParams) {
        if (curX < this.screenSize.x / 2) {
            snapToLeft(curX);
        } else {
            snapToRight(curX);
        }
    }

    private void createBackgroundView(boolean reCreate) {
        // Builds the view only when forced or when none exists yet. It stays GONE until expandMenu
        // shows it, and its closeTrigger child gets the close listener.
        if (reCreate || background == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.service.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            background = layoutInflater.inflate(R.layout.btg_view_fab_bg,
                    null);
            background.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            background.findViewById(R.id.closeTrigger).setOnClickListener(new CloseTriggerClickListener(this));
            int windowType = getWindowType();
            // MATCH_PARENT makes it cover the screen, and NOT_FOCUSABLE leaves key input with the
            // window underneath.
            WindowManager.LayoutParams bgParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            background.setVisibility(View.GONE);
            runSafely(new AttachBackgroundViewRunnable(this, bgParams));
        }
    }

    private void createActionView(boolean reCreate) {
        if (reCreate || actionView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.service.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            actionView = (RelativeLayout) layoutInflater.inflate(R.layout.btg_view_fab_action,
                    null);
            actionView.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            actionIcon = (ImageView) actionView.findViewById(R.id.fabButton);
            progressBar = (ProgressBar) actionView.findViewById(R.id.progressBar);
            int windowType = getWindowType();
            WindowManager.LayoutParams actionParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            actionView.setVisibility(View.GONE);
            actionView.setOnTouchListener(createTouchListener());
            // With no saved position, the button starts at maxX (the right edge) and y 0.
            int startX = PreferenceUtils.getPreferences(this.service).getInt("x-com.bugtags.library-button_pos_x", this.maxX);
            int startY = PreferenceUtils.getPreferences(this.service).getInt("x-com.bugtags.library-button_pos_y", 0);
            actionParams.gravity = Gravity.TOP | Gravity.LEFT;
            actionParams.x = startX;
            actionParams.y = startY;
            // The starting dock side comes from which half of the screen the saved x falls in.
            this.dockSide = startX > this.screenSize.x / 2 ? 1 : 0;
            runSafely(new AttachActionViewRunnable(this, actionParams));
        }
    }

    private void createMenuView(boolean reCreate) {
        if (reCreate || menu == null) {
            int windowType = getWindowType();
            // LegacyActionMenu is used on API 11 and lower, ActionMenu above that.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                menu = new LegacyActionMenu(this.service);
            } else {
                menu = new ActionMenu(this.service);
            }

            WindowManager.LayoutParams menuParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT
            );
            menuParams.gravity = Gravity.TOP | Gravity.LEFT;
            menu.setTag("X-COM-BUGTAGS-FAB-VIEW-TAG");
            menu.setVisibility(View.GONE);
            runSafely(new AttachMenuViewRunnable(this, menuParams));
            // The menu starts in the normal item set each time it is recreated.
            setupMainMenu();
        }
    }

    private void hideActionView() {
        // Only acts while the visible flag is set and clears it, so repeated calls are harmless.
        if (visible) {
            actionView.setVisibility(View.INVISIBLE);
            visible = false;
        }
    }

    private void toggleMenu() {
        if (!expanded) {
            expandMenu();
        } else {
            collapseMenu();
        }
    }

    private void expandMenu() {
        if (!expanded) {
            background.setVisibility(View.VISIBLE);
            // Cancels pending delayed runnables from collapseMenu or onReportClicked, so a quick
            // re-expand is not undone by them.
            handler.removeCallbacksAndMessages(null);
            menu.setVisibility(View.VISIBLE);
            menu.expand();

            // The icon rotates 45° when docked left or -135° when docked right; collapseMenu turns
            // it back to 0.
            float toAngle = dockSide == 0 ? 45 : -135;
            ObjectAnimator animIn = ObjectAnimator.ofFloat(actionIcon, "rotation", toAngle);
            animIn.setDuration(300);
            animIn.start();
            expanded = true;
        }
    }

    private void collapseMenu() {
        if (expanded) {
            background.setVisibility(View.GONE);
            handler.removeCallbacksAndMessages(null);
            // The delayed follow-up runs 200 ms later unless expandMenu cancels it first.
            handler.postDelayed(new CollapseDelayRunnable(this), 200);
            menu.collapse();

            ObjectAnimator animOut = ObjectAnimator.ofFloat(actionIcon, "rotation", 0f);
            animOut.setDuration(100);
            animOut.start();
            expanded = false;
        }
    }

    final void onActionClicked() {
        // Taps during a snap animation are dropped; accepted taps are also recorded as a user step
        // on the button view.
        if (!animating) {
            toggleMenu();
            UserStepRecorder.getInstance().onViewClicked(actionView);
        }
    }

    private void setupMainMenu() {
        if (actionIcon != null) {
            actionIcon.setImageResource(R.drawable.btg_btn_fab);
        }
        // Items are cleared first so repeated calls replace the set instead of adding to it.
        menu.clearItems();

        ImageView submenu1 = new ImageView(this.service);
        submenu1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        submenu1.setImageResource(R.drawable.btg_btn_report);
        submenu1.setOnClickListener(new ReportClickListener(this));
        submenu1.setOnLongClickListener(new ReportLongClickListener(this));
        ViewGroup.LayoutParams submenu1Params = new ViewGroup.LayoutParams(menuItemSize,
                menuItemSize);
        menu.addItem(submenu1, submenu1Params);
        CircleImageView submenu2 = new CircleImageView(this.service);
        submenu2.setBorderColor(Color.TRANSPARENT);
        // With no avatar URL the default icon is shown with no border; otherwise a 10 px
        // transparent border is used and an image is loaded at menuItemSize.
        if (TextUtils.isEmpty(this.avatarUrl)) {
            submenu2.setBorderWidth(0);
            submenu2.setImageResource(R.drawable.btg_btn_user);
        } else {
            submenu2.setBorderWidth(10);
            ImageLoader.load(submenu2, AvatarUrls.buildUrl(this.avatarUrl, menuItemSize));
        }
        submenu2.setOnClickListener(new UserClickListener(this));
        ViewGroup.LayoutParams submenu2Params = new ViewGroup.LayoutParams(menuItemSize,
                menuItemSize);
        menu.addItem(submenu2, submenu2Params);
        menuState = MENU_STATE_NORMAL;
    }

    final void setupPublishMenu() {
        if (actionIcon != null) {
            actionIcon.setImageResource(R.drawable.btg_btn_publish);
        }
        menu.clearItems();

        ImageView submenu1 = new ImageView(this.service);
        submenu1.setImageResource(R.drawable.btg_btn_tick);
        submenu1.setOnClickListener(new TickClickListener(this));
        ViewGroup.LayoutParams submenu1Params = new ViewGroup.LayoutParams(menuItemSize,
                menuItemSize);
        menu.addItem(submenu1, submenu1Params);
        ImageView submenu2 = new ImageView(this.service);
        submenu2.setImageResource(R.drawable.btg_btn_cross);
        submenu2.setOnClickListener(new CrossClickListener(this));
        ViewGroup.LayoutParams submenu2Params = new ViewGroup.LayoutParams(menuItemSize,
                menuItemSize);
        menu.addItem(submenu2, submenu2Params);
        menuState = MENU_STATE_PUBLISH;
    }

    final void onTickClicked() {
        collapseMenu();
        Intent intentConfirm = new Intent(SdkConfig.getConfirmAction());
        this.service.sendBroadcast(intentConfirm);
    }

    final void onCrossClicked() {
        collapseMenu();
        Intent intentCancel = new Intent(SdkConfig.getCancelAction());
        this.service.sendBroadcast(intentCancel);
    }

    final void onReportLongClicked() {
        collapseMenu();
        Intent intentLog = new Intent(SdkConfig.getRestartLogAction());
        this.service.sendBroadcast(intentLog);
        // The button is hidden only in the normal state; in the publish state it stays on screen.
        if (menuState == MENU_STATE_NORMAL) {
            hideActionView();
        }
    }

    final void onUserClicked() {
        collapseMenu();
        Intent intentPortal = new Intent(SdkConfig.getPortalAction());
        this.service.sendBroadcast(intentPortal);
        if (menuState == MENU_STATE_NORMAL) {
            hideActionView();
        }
    }

    final void onReportClicked() {
        // Does nothing if already publishing. A logged-out user in non-anonymous mode gets the
        // account item's path (log-in) instead, which collapses the menu and may hide the button.
        if (menuState != MENU_STATE_PUBLISH) {
            if (!SdkConfig.isAnonymous() && TextUtils.isEmpty(SdkConfig.getAccessToken())) {
                onUserClicked();
            } else {
                collapseMenu();
                // This runs 300 ms later unless expandMenu cancels it before then.
                handler.postDelayed(new PublishDelayRunnable(this), 300);
                Intent intentReport = new Intent(SdkConfig.getReportAction());
                this.service.sendBroadcast(intentReport);
                menuState = MENU_STATE_PUBLISH;
            }
        }
    }

    final void onCancelClicked() {
        collapseMenu();
        if (menuState == MENU_STATE_NORMAL) {
            hideActionView();
        }
    }

    private void init() {
        // Screen size and bounds must be computed first, because createActionView uses maxX as its
        // default x. updateLayout must come last, because it reads both the menu and the action
        // view.
        updateScreenSize();
        createBackgroundView(false);
        createMenuView(false);
        createActionView(false);
        updateLayout();
    }

    private void updateScreenSize() {
        this.windowManager = (WindowManager) this.service.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize exists from API 13; older devices read the width and height separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(this.screenSize);
        } else {
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            this.screenSize.set(width, height);
        }
        updateBounds();
    }

    final void updateBounds() {
        this.minX = negativeOffset;
        // Example: width 1080, actionSize 120, actionOffset 10 gives maxX 970 and minX -10, so the
        // button overhangs either edge by actionOffset.
        this.maxX = screenSize.x - actionSize + actionOffset;
        this.edgePadding = getEdgePadding();
        this.maxY = screenSize.y - actionSize - getEdgePadding();
    }

    private int getWindowType() {
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (!TextUtils.isEmpty(this.avatarUrl)) {
            // The avatar is updated in place only in the normal state, where index 1 is the
            // CircleImageView; in the publish state the new URL is only stored and takes effect at
            // the next setupMainMenu.
            if (menuState == MENU_STATE_NORMAL && menu != null) {
                CircleImageView avatarView = (CircleImageView) menu.getItem(1);
                if (avatarView != null) {
                    avatarView.setBorderWidth(10);
                    ImageLoader.load(avatarView, AvatarUrls.buildUrl(this.avatarUrl, menuItemSize));
                }
            }
        } else {
            if (menuState == MENU_STATE_NORMAL && menu != null) {
                CircleImageView avatarView = (CircleImageView) menu.getItem(1);
                if (avatarView != null) {
                    avatarView.setBorderWidth(0);
                    avatarView.setImageResource(R.drawable.btg_btn_user);
                }
            }
        }
    }

    public void setVisible(boolean visible) {
        // The flag is stored first; true shows the button and expands the menu, false hides both.
        this.visible = visible;
        if (visible) {
            showUnlessHidden();
            expandMenu();
        } else {
            hideUnlessHidden();
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void hide() {
        // Sets hidden so later showUnlessHidden, hideUnlessHidden and refresh calls leave the
        // views alone until show() or relayout().
        actionView.setVisibility(View.GONE);
        background.setVisibility(View.GONE);
        menu.setVisibility(View.GONE);
        hidden = true;
    }

    public void setLoading(boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void show() {
        actionView.setVisibility(View.VISIBLE);
        // The background and menu come back only if the menu was expanded when hidden.
        if (expanded) {
            background.setVisibility(View.VISIBLE);
            menu.setVisibility(View.VISIBLE);
        }
        hidden = false;
    }

    public void showUnlessHidden() {
        if (!hidden) {
            actionView.setVisibility(View.VISIBLE);
            if (expanded) {
                background.setVisibility(View.VISIBLE);
                menu.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideUnlessHidden() {
        if (!hidden) {
            actionView.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        // Restores the normal item set, collapses the menu and hides the button, unless the
        // control is hidden.
        if (!hidden) {
            setupMainMenu();
            collapseMenu();
            hideActionView();
        }
    }

    public void relayout() {
        // Re-reads the screen size, for example after rotation, then re-snaps toward the current
        // dock side from the button's window x so the button fits the new bounds.
        updateScreenSize();
        updateBounds();
        int curX = ((WindowManager.LayoutParams) actionView.getLayoutParams()).x;
        if (dockSide == 0) {
            snapToLeft(curX);
        } else {
            snapToRight(curX);
        }
        if (hidden) {
            show();
        }
    }

    public void reset() {
        // Builds new views for all three windows and lays them out again; a fresh permission
        // request can then be recorded.
        overlayPermissionRequested = false;
        createBackgroundView(true);
        createMenuView(true);
        createActionView(true);
        updateLayout();
    }

    public boolean isOverlayPermissionRequested() {
        return overlayPermissionRequested;
    }
}
