package com.lorrodex.whysoul.view;

/**
 * 拍照入口页
 */
public class DemoEntryActivity extends BaseActivity {
}
