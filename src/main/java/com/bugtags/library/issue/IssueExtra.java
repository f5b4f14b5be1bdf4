package com.bugtags.library.issue;

import com.bugtags.library.utils.JsonData;

import java.io.IOException;

/** Per-report facts of the app, written flat into the "app" object: how long the app has run. */
public class IssueExtra {
    private long duration;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void loadFrom(JsonData data) {
        duration = data.getLong("duration");
    }

    public void writeFields(JsonWriter writer) throws IOException {
        writer.name("duration").value(duration);
    }
}
