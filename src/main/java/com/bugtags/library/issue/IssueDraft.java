/*
 * Holds an annotated screenshot for an issue: the local image path, the URL it receives once
 * submitted, and its tags. It writes itself to JSON under the same keys that loadFromJson reads
 * back. Issue treats an empty URL as meaning the image still has to be submitted, and reads the
 * dirty flag to decide whether its cached JSON must be rebuilt.
 */
package com.bugtags.library.issue;

import android.text.TextUtils;

import com.bugtags.library.utils.JsonData;

import java.io.IOException;
import java.util.ArrayList;

public class IssueDraft implements JsonWriter.JsonSerializable {
	
	private ArrayList<TagData> tags = new ArrayList<TagData>();
	private String filePath;
	private String url = "";
	/**
	 * While true, Issue.needsRewrite reports true, so the issue's cached JSON is serialized again
	 * on the next save.
	 */
	private boolean dirty = false;
	
	public static String IMAGE_FILE_PATH_KEY = "x-client-image-file-path";
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public void loadFromJson(JsonData data)
	{
		url = data.getString("url");
		filePath = data.getString(IMAGE_FILE_PATH_KEY);
		
		tags = new ArrayList<TagData>();
		JsonData array = data.getJson("tags");
		for (int i = 0; i < array.length(); i++) 
		{
			TagData tag = new TagData();
			tag.loadFromJson(array.get(i));
			tags.add(tag);
		}
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}

	/** Takes the URL from the server's record of the uploaded image (ImageSubmitJob.getRecord). */
	public void setRecord(JsonData record)
	{
		setUrl(record.getString("url"));
	}
	
	public void setTags(ArrayList tags)
	{
		// Copies into a fresh list, so later changes to the caller's list do not reach this draft.
		this.tags = new ArrayList<TagData>();
		this.tags.addAll(tags);
	}
	
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}
	
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	
	public boolean isUrlEmpty()
	{
		return TextUtils.isEmpty(this.url);
	}
	
	public boolean isDirty()
	{
		return dirty;
	}

	@Override
	public void toStream(JsonWriter writer) throws IOException
	{
		writer.beginObject();
		writer.name("url").value(url);
		writer.name(IMAGE_FILE_PATH_KEY).value(filePath);
		writer.name("tags");
		writer.beginArray();
		
		for (TagData tag : tags)
		{
			writer.value(tag);
		}
		
		writer.endArray();
		writer.endObject();
	}
}
