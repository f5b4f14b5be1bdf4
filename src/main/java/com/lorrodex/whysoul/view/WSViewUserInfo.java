package com.lorrodex.whysoul.view;

/**
 * 首次完善资料页
 */
public class WSViewUserInfo extends BaseActivity {
}
