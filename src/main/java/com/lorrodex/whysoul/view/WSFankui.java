package com.lorrodex.whysoul.view;

/**
 * 意见反馈页
 */
public class WSFankui extends BaseActivity {
}
