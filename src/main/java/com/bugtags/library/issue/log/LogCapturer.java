package com.bugtags.library.issue.log;

public class LogCapturer {
    /** Marks a receiver of captured logs; the files call none of its methods. */
    public interface LogListener {
    }
}
