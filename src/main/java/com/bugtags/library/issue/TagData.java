/*
 * Describes one tag placed on a screenshot: description, position, direction, type, priority and
 * assignee. The position is kept both in pixels and as a fraction of the screen size, and the
 * pixel setters compute the fraction. The same fields travel two ways: through a Parcel to pass
 * the tag between Android components, and through JSON for storage. Each pair of reader and writer
 * must stay in step, in field order for the Parcel and in key names for the JSON.
 */
package com.bugtags.library.issue;

import android.os.Parcel;
import android.os.Parcelable;

import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.ScreenScale;

import java.io.IOException;

public class TagData implements Parcelable, JsonWriter.JsonSerializable {

	private String description = "";
	private double relX = 0.0;
	private long pixelX = 0;
	private double relY = 0.0;
	private long pixelY = 0;
	private int direction;
	/**
	 * New tags default to type 2; loadFromJson and the Parcel constructor overwrite it.
	 */
	private int type = 2;
	private int priority;
	private String assignee;


	public TagData()
	{
	}
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding a field means
	 * changing both methods at the same position, or every later value is read misaligned.
	 */
	TagData (Parcel parcel)
	{
		description = parcel.readString();
		relX = parcel.readDouble();
		pixelX = parcel.readLong();
		relY = parcel.readDouble();
		pixelY = parcel.readLong();
		direction = parcel.readInt();
		type = parcel.readInt();
		priority = parcel.readInt();
		assignee = parcel.readString();
	}

	public TagData setDirection(int direction)
	{
		this.direction = direction;
		return this;
	}
	
	public TagData setPixelX(long x)
	{
		this.pixelX = x;
		// The float cast makes this a floating-point division. For example, pixelX 540 on a
		// screenWidth of 1080 gives 0.5, where integer division would give 0.
		this.relX = ((float)pixelX) / ScreenScale.screenWidth;
		return this;
	}
	
	public TagData setX(long x)
	{
		return setPixelX(x);
	}

	public TagData setY(long y)
	{
		return setPixelY(y);
	}

	public TagData setAssignee(String assignee)
	{
		this.assignee = assignee;
		return this;
	}

	public String getDescription()
	{
		return description;
	}

	public void loadFromJson(JsonData node)
	{
		description = node.getString("des");
		relX = node.getDouble("x");
		pixelX = node.getLong("px");
		relY = node.getDouble("y");
		pixelY = node.getLong("py");
		direction = node.getInt("dir");
		type = node.getInt("type");
		priority = node.getInt("priority");
		assignee = node.getString("assignee");
	}

	public int getType() 
	{
		return type;
	}

	public TagData setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}
	
	public TagData setPixelY(long y)
	{
		this.pixelY = y;
		// This is the same computation using the height: pixelY 960 on a screenHeight of 1920
		// gives 0.5.
		this.relY = ((float)pixelY) / ScreenScale.screenHeight;
		return this;
	}

	public TagData setDescription(String description)
	{
		this.description = description;
		return this;
	}
	
	public int getPriority() 
	{
		return priority;
	}

	public TagData setType(int type) 
	{
		this.type = type;
		return this;
	}

	public String getAssignee() 
	{
		return assignee;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flag)
	{
		dest.writeString(description);
		dest.writeDouble(relX);
		dest.writeLong(pixelX);
		dest.writeDouble(relY);
		dest.writeLong(pixelY);
		dest.writeInt(direction);
		dest.writeInt(type);
		dest.writeInt(priority);
		dest.writeString(assignee);
	}
	
	/**
	 * Parcelable requires a public static CREATOR field, which the platform uses to rebuild a
	 * TagData from a Parcel.
	 */
	public static final Creator CREATOR = new TagDataCreator();
	
	@Override
	public void toStream(JsonWriter writer) throws IOException
	{
		writer.beginObject();
		writer.name("des").value(description);
		// x and y carry the screen fractions and px and py the pixels, matching the keys
		// loadFromJson reads.
		writer.name("x").value(relX);
		writer.name("px").value(pixelX);
		writer.name("y").value(relY);
		writer.name("py").value(pixelY);
		writer.name("dir").value(direction);
		writer.name("type").value(type);
		writer.name("priority").value(priority);
		writer.name("assignee").value(assignee);
		writer.endObject();
	}

	@Override
	public String toString()
	{
		return super.toString() + " des: " + description + " x: "
				+ this.relX + " y: " + this.relY
				+ " dir: " + this.direction+ " type: "
				+ this.type + " priority: " + this.priority
				+ "assignee: " + assignee;
	}
}
