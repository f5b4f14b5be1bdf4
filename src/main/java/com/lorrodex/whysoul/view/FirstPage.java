package com.lorrodex.whysoul.view;

/**
 * 首页
 */
public class FirstPage extends BaseActivity {
}
