/*
 * A single shared recorder builds a timeline of user steps (activity resumes, pauses and view
 * clicks) from lifecycle and UI event callbacks into one list. getStepsText renders that list as
 * text for the issue log. Steps inside the library's own activity and clicks on its floating
 * button are skipped or labelled separately. Every access to the list synchronizes on it, so
 * adding, clearing and rendering never interleave.
 */
package com.bugtags.library.issue.log;

import android.app.Activity;
import android.view.View;

import com.bugtags.library.activity.BugtagsActivity;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.biz.UiEvents;
import com.bugtags.library.hock.ActivityLifecycleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserStepRecorder implements UiEvents.UiEventListener, ActivityLifecycleListener
{
	private final ArrayList<UserStep> steps = new ArrayList<UserStep>();
	/**
	 * This is a weak reference, so a finished activity is not kept alive. It is set on each resume
	 * and read on clicks to name the page.
	 */
	private WeakReference<Activity> currentActivity;
	private static UserStepRecorder instance;
	
	public static synchronized UserStepRecorder getInstance() 
	{
		if (instance == null) 
		{
			instance = new UserStepRecorder();
		}
		return instance;
	}

	public static void reset() 
	{
		getInstance().clear();
	}
	
	private boolean isFabView(View v)
	{
		return v != null && "X-COM-BUGTAGS-FAB-VIEW-TAG".equals(v.getTag());
	}

	public static String getStepsText() 
	{
		return getInstance().buildStepsText();
	}
	
	private boolean isBugtagsActivity(Activity activity)
	{
		return activity instanceof BugtagsActivity;
	}
	
	@Override
	public void onActivityPaused(Activity activity)
	{
		String page = activity.getClass().getName();
		if(!isBugtagsActivity(activity))
		{
			UserStep step = new UserStep().setEvent("pause").setPage(page).setTime(System.currentTimeMillis());
			addStep(step);
		}
	}

	@Override
	public void onViewClicked(View v) 
	{
		// A click is dropped when user steps are disabled, when no activity has resumed yet, or
		// when the resumed activity has already been collected.
		if (!SdkConfig.isUserStepsEnabled() || currentActivity == null || currentActivity.get() == null)
		{
			return;
		}

		if (isBugtagsActivity(currentActivity.get()) || isFabView(v))
		{
			return;
		}
		Activity activity = currentActivity.get();
		UserStep step = new UserStep();
		step.setTime(System.currentTimeMillis());
		step.setEvent("tap");
		step.setAction("click");
		step.setPage(activity.getClass().getName());
		if(v != null)
		{
			String id = "@null";
			try 
			{
				// Only positive ids are resolved to resource entry names. Otherwise, or when the
				// lookup throws, the step keeps "@null".
				if(v.getId() > 0)
				{
					id = activity.getResources().getResourceEntryName(v.getId());
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			step.setViewId(id);
			step.setViewClass(v.getClass().getName());
		}
		addStep(step);
	}

	public void addStep(UserStep s) 
	{
		synchronized (steps)
		{
			steps.add(s);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) 
	{
		currentActivity = new WeakReference<Activity>(activity);
		String page = activity.getClass().getName();
		String event = "resume";
		
		// Resuming the library's own activity is logged with page "@bugtags" and event "bugtags"
		// instead of its class name.
		if(isBugtagsActivity(activity))
		{
			page = "@bugtags";
			event = "bugtags";
		}
		UserStep step = new UserStep().setEvent(event).setPage(page).setTime(System.currentTimeMillis());
		addStep(step);
	}

	public void clear() 
	{
		synchronized (steps) 
		{
			steps.clear();
		}
	}

	public  String buildStepsText() 
	{
		synchronized (steps) 
		{
			StringBuilder text = new StringBuilder();
			for (UserStep s : steps)
			{
				s.appendTo(text);
				// Each step ends with a newline; with no steps the result is an empty string.
				text.append("\n");
			}
			return text.toString();
		}
	}
}
