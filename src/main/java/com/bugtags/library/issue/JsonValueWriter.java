package com.bugtags.library.issue;

import java.io.IOException;

/** The value half of a name/value pair, as returned by JsonWriter.name. */
public interface JsonValueWriter {
    void value(int value) throws IOException;

    void value(boolean value) throws IOException;

    void value(float value) throws IOException;

    void value(long value) throws IOException;

    void value(double value) throws IOException;
}
