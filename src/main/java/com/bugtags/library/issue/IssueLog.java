/*
 * Gathers the diagnostic text attached to an issue: the console log (only when SdkConfig enables
 * it, otherwise empty), the library's own log, recorded user steps, user data and a crash record.
 * captureLogs fills these from the live sources, while loadFromJson restores them from stored
 * JSON. toStream writes them back under the same keys.
 */
package com.bugtags.library.issue;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.log.BtgLogReader;
import com.bugtags.library.issue.log.ConsoleLogReader;
import com.bugtags.library.issue.log.ThrowableLog;
import com.bugtags.library.issue.log.UserDataReader;
import com.bugtags.library.issue.log.UserStepRecorder;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;
import java.util.Iterator;

public class IssueLog implements JsonWriter.JsonSerializable {

	private ThrowableLog crashLog;
	private String btgLog;
	private String consoleLog;
	private String userStep;
	private JsonData userData;

	public void captureLogs() 
	{
		if (SdkConfig.isConsoleLogEnabled())
		{
			consoleLog = ConsoleLogReader.readLog();
		}
		else
		{
			consoleLog = "";
		}
		
		btgLog = BtgLogReader.readLog();
		userStep = UserStepRecorder.getStepsText();
		userData = JsonData.parse(UserDataReader.readUserData());
		// captureLogs starts with an empty crash record; setCrashLog replaces it when a throwable
		// is to be reported.
		crashLog = new ThrowableLog();
	}

	public void setCrashLog(ThrowableLog log)
	{
		crashLog = log;
	}
	
	public void loadFromJson(JsonData data)
	{
		btgLog = data.getString("btg_log");
		userStep = data.getString("user_step");
		consoleLog = data.getString("console_log");
		userData = data.getJson("user_data");
		crashLog = new ThrowableLog();
		crashLog.loadFromJson(data.getJson("crash_log"));
	}

	@Override
	public void toStream(JsonWriter writer) throws IOException 
	{
		writer.beginObject();
		writer.name("btg_log").value(btgLog);
		writer.name("user_step").value(userStep);
		writer.name("console_log").value(consoleLog);
		
		// User data is rewritten key by key, each value taken through getString and written as a
		// string, so the output object holds string values only.
		writer.name("user_data");
		writer.beginObject();
		Iterator<String> names = userData.keys();
        String name = null;
        String value = null;

        while (names.hasNext()) 
        {
            name = names.next();
            value = userData.getString(name);
            writer.name(name).value(value);
        }
        writer.endObject();
        
		writer.name("crash_log").value(crashLog);
		writer.endObject();
	}
}
