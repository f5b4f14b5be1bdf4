/*
 * Represents one captured report: environment, logs, an optional annotated image and upload state.
 * It is stored as a JSON string through IssueRelay and reloaded from that file. As the JobListener
 * of an upload pipeline, nextJob chooses the next step: submit the image while it has no URL, then
 * upload the issue. The start, done and failed callbacks update uploadStatus and save again. The
 * serialized JSON is cached in cacheString and reused until the image is dirty or a status change
 * sets forceRewrite, so every save reflects the latest status.
 */
package com.bugtags.library.issue;

import android.text.TextUtils;

import com.bugtags.library.issue.pipeline.ImageSubmitJob;
import com.bugtags.library.issue.pipeline.IssueUploadJob;
import com.bugtags.library.issue.pipeline.JobListener;
import com.bugtags.library.issue.pipeline.PipelineJob;
import com.bugtags.library.issue.relay.IssueRelay;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.FileUtils;
import com.bugtags.library.utils.JsonData;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

public class Issue implements JsonWriter.JsonSerializable, JobListener {

	protected IssueReport env;
	protected int type;
	protected IssueLog log;
	protected IssueDraft image;
	protected String description = "";
	protected String uuid;
	protected String sdkVersion;

	protected String storeFile = "";
	/**
	 * Holds 1 while uploading, 2 after a failure and 3 once uploaded, as set by the job callbacks.
	 * nextJob returns no job once it is 2 or 3.
	 */
	protected int uploadStatus;
	protected boolean forceRewrite;
	/**
	 * The last serialized JSON, which toCacheString returns again until needsRewrite holds.
	 */
	protected String cacheString;
	
	public Issue setType(int type)
	{
		this.type = type;
		return this;
	}

	public Issue setEnv(IssueReport env)
	{
		this.env = env;
		return this;
	}

	public Issue setLog(IssueLog log)
	{
		this.log = log;
		return this;
	}

	public Issue loadFromFile(File file)
	{
		storeFile = file.getAbsolutePath();
		DebugLogger.log(this, "deserialize:" + storeFile);
		String json = "";
		try 
		{
			json = FileUtils.readFile(storeFile);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// A read failure is only printed. The exception below is thrown whenever the parsed data
		// has no entries, so an unreadable or empty store file never yields a half-filled issue.
		JsonData data = JsonData.parse(json);
		if (data.length() == 0) 
		{
			throw new RuntimeException("deserialize error");
		}
		loadFromJson(data);
		return this;
	}
	
	public Issue setDescription(String des)
	{
		description = des;
		return this;
	}

	public IssueLog getLog()
	{
		return log;
	}
	
	public void setImage(IssueDraft image)
	{
		this.image = image;
	}

	/** Marks the draft dirty, so the next save writes the issue with its image. */
	public void attachDraft(IssueDraft draft)
	{
		setImage(draft);
		draft.setDirty(true);
	}

	@Override
	public void onJobStart(PipelineJob job)
	{
		if (job instanceof ImageSubmitJob || job instanceof IssueUploadJob) 
		{
			// 1: uploading
			updateUploadStatus(1);
			save();
		}
	}
	
	public void loadFromJson(JsonData data) 
	{
		if (data == null)
			return;

		description = data.getString("des");
		uuid = data.getString("uuid");
		type = data.getInt("type");
		sdkVersion = data.getString("sdk_version");

		env = new IssueReport();
		env.loadFrom(data.getJson("env"));

		log = new IssueLog();
		log.loadFromJson(data.getJson("log"));

		JsonData image_data = data.getJson("image");
		// An absent or empty image object leaves image null, so nextJob goes straight to an
		// IssueUploadJob.
		if (image_data.length() > 0) 
		{
			image = new IssueDraft();
			image.loadFromJson(data.getJson("image"));
		} 
		else
		{
			image = null;
		}

		storeFile = data.getString("x-client-issue-store-file");
		uploadStatus = data.getInt("x-client-issue-upload-status");
	}
	
	public void setForceRewrite(boolean forceRewrite)
	{
		this.forceRewrite = forceRewrite;
	}
	
	public IssueDraft getImage()
	{
		return image;
	}
	
	public Issue setUuid(String uuid)
	{
		this.uuid = uuid;
		return this;
	}

	public void updateUploadStatus(int status) 
	{
		// forceRewrite is set only on a real change. For example, 1 then 1 leaves the flag alone,
		// while 1 then 3 sets it so the next save rebuilds the JSON with the new status.
		if (status != uploadStatus) 
		{
			setForceRewrite(true);
		}
		uploadStatus = status;
	}

	@Override
	public void onJobDone(PipelineJob job)
	{
		DebugLogger.log(this, "In jobDone, job " + job);

		if (job instanceof ImageSubmitJob)
		{
			ImageSubmitJob submitJob = (ImageSubmitJob) job;
			IssueDraft draft = submitJob.getImage();
			// Storing the returned URL makes isUrlEmpty false, so the next nextJob call returns an
			// IssueUploadJob instead of submitting the image again.
			draft.setUrl(submitJob.getUrl());
			// The new URL makes the cached JSON stale, so the draft is dirty until it is saved.
			draft.setDirty(true);
			save();
			draft.setDirty(false);
		}
		else if (job instanceof IssueUploadJob) 
		{
			// 3: uploaded
			updateUploadStatus(3);
			// Once the issue is uploaded, its image file and its store file are removed from disk.
			deleteFiles();
		}
	}

	public int getUploadStatus()
	{
		return uploadStatus;
	}
	
	public Issue setSdkVersion(String version)
	{
		sdkVersion = version;
		return this;
	}

	@Override
	public void onJobFailed(PipelineJob job) 
	{
		// 2: failed
		updateUploadStatus(2);
		// The failed status is set before save so the stored copy records it. When a submit job
		// reports error code 100201, the image is dropped and the saved JSON no longer contains
		// it.
		if ((job instanceof ImageSubmitJob)
				&& (100201 == job.getErrorCode())) 
		{
			DebugLogger.log(this, "remove image file because it not exist");
			setImage(null);
		}
		save();
	}

	public void save() 
	{
		IssueRelay.store(toCacheString(), storeFile);
	}

	public void setStoreFile(String storeFile)
	{
		this.storeFile = storeFile;
	}

	public void deleteFiles()
	{
		if (image != null) 
		{
			String filePath = image.getFilePath();
			if (!TextUtils.isEmpty(filePath))
			{
				DebugLogger.log(this, " Deleting issue image file: file path: "
						+ filePath);
				new File(filePath).delete();
			}
		}

		if (storeFile == null) 
		{
			DebugLogger.log(this, " Error deleting issue file: file path == null");
			return;
		}
		
		DebugLogger.log(this, " Deleting issue file: file path: " + storeFile);
		new File(storeFile).delete();
	}

	public String toCacheString() 
	{
		DebugLogger.log(this, "Try assemble, status: " + uploadStatus);
		DebugLogger.log(this, "Try assemble, exist cache: " + cacheString);
		
		// An empty string left by a failed serialization is not null, so it is returned again
		// until needsRewrite holds.
		if (cacheString == null || needsRewrite()) 
		{
			StringWriter sw = new StringWriter();
			JsonWriter writer = new JsonWriter(sw);
			try {
				writer.value(this);
				writer.close();
				cacheString = sw.toString();
			} catch (Exception e) {
				e.printStackTrace();
				cacheString = "";
			}
		}
		return cacheString;
	}

	@Override
	public PipelineJob nextJob()
	{
		DebugLogger.log(this, "In nextJob status: " + uploadStatus + " mType :" + type);

		// Trace for type 1 with an image whose URL is empty and status 0: an ImageSubmitJob comes
		// first. After onJobDone sets the URL, an IssueUploadJob follows. After that job is done,
		// status 3 makes nextJob return null.
		if (type == 1 || type == 3) 
		{
			// nothing left to do once uploaded (3) or failed (2)
			if (uploadStatus != 3 && uploadStatus != 2)
			{
				// the image goes up first while it has no url yet
				return image != null && image.isUrlEmpty() 
						? new ImageSubmitJob(this, image)
						: new IssueUploadJob(this);
			}
			return null;
		}
		else
		{
			if (uploadStatus != 3 && uploadStatus != 2)
			{
				return new IssueUploadJob(this);
			}
		}
		return null;
	}
	
	public boolean needsRewrite()
	{
		return (image != null && image.isDirty()) || forceRewrite;
	}

	@Override
	public void toStream(JsonWriter writer) throws IOException
	{
		writer.beginObject();
		writer.name("env").value(env);
		writer.name("uuid").value(uuid);
		writer.name("type").value(type);
		writer.name("des").value(description);
		writer.name("sdk_version").value(sdkVersion);
		
		if (log != null)
		{
			writer.name("log").value(log);
		}

		if (image != null)
		{
			writer.name("image").value(image);
		}
		
		writer.name("x-client-issue-store-file").value(storeFile);
		writer.name("x-client-issue-upload-status").value(uploadStatus);
		writer.endObject();
	}
}
