/*
 * Records a throwable as three strings: its class name, its message and its full printed stack
 * trace. These strings are written to and read from JSON. The no-argument constructor yields an
 * empty record for issues that have no crash.
 */
package com.bugtags.library.issue.log;

import com.bugtags.library.issue.JsonWriter;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class ThrowableLog implements JsonWriter.JsonSerializable {
	
	private String name = "";
	private String reason = "";
	private String stack = "";
	private ArrayList history = new ArrayList();
	private String label = "";
	
	public ThrowableLog() 
	{
	}
	
	public ThrowableLog(Throwable e) {
		String reason = e.getMessage();
		String name = e.getClass().getName();
		// A throwable without a message falls back to its class name, so reason is not null after
		// this constructor.
		if (reason == null) {
			reason = name;
		}
		this.name = name;
		this.reason = reason;
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// Printing into a StringWriter captures the whole trace, including the cause chain, as one
		// text block.
		e.printStackTrace(pw);
		pw.close();
		stack = sw.toString();
	}
	
	public void loadFromJson(JsonData data)
	{
		name = data.getString("name");		
		reason = data.getString("reason");
		stack = data.getString("stack");
	}
	
	@Override
	public void toStream(JsonWriter writer) throws IOException {
		writer.beginObject();
		writer.name("name").value(name);
		writer.name("reason").value(reason);
		writer.name("stack").value(stack);
		writer.endObject();
	}
}
