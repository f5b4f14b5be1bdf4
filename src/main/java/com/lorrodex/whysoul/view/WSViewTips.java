package com.lorrodex.whysoul.view;

/**
 * 话题页
 */
public class WSViewTips extends BaseActivity {
}
