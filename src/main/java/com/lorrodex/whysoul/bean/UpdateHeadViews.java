/*
 * Groups a list of HeadData with a WSViewHeadItemAdapter; the list starts empty and the adapter
 * null.
 */
package com.lorrodex.whysoul.bean;

import com.lorrodex.whysoul.adapter.WSViewHeadItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpdateHeadViews {
public List<HeadData> headlist = new ArrayList<HeadData>();
public WSViewHeadItemAdapter headAdapter;
}
