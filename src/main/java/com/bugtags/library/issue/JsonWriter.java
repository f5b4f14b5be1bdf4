/*
 * Wraps android.util.JsonWriter so callers write JSON through one type. Structural calls and
 * primitive values go straight to the wrapped writer. name returns this so a value can follow in
 * the same chain, and a JsonSerializable writes its own fields through this same writer.
 */
package com.bugtags.library.issue;

import java.io.IOException;
import java.io.Writer;

/** Writes JSON through android.util.JsonWriter; objects that know their fields write themselves. */
public class JsonWriter implements JsonValueWriter {
    public interface JsonSerializable {
        void toStream(JsonWriter writer) throws IOException;
    }

    private final android.util.JsonWriter out;

    public JsonWriter(Writer writer) {
        out = new android.util.JsonWriter(writer);
    }

    public void beginObject() throws IOException {
        out.beginObject();
    }

    public void endObject() throws IOException {
        out.endObject();
    }

    public void beginArray() throws IOException {
        out.beginArray();
    }

    public void endArray() throws IOException {
        out.endArray();
    }

    /**
     * Returning this lets callers write a pair in one chain, as IssueExtra does with
     * name("duration").value(duration).
     */
    public JsonWriter name(String name) throws IOException {
        out.name(name);
        return this;
    }

    public void value(String value) throws IOException {
        out.value(value);
    }

    /**
     * A null serializable is written as JSON null. Otherwise the object writes its own value
     * through this writer, so it must emit exactly one complete value, such as beginObject, its
     * fields, then endObject.
     */
    public void value(JsonSerializable value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            value.toStream(this);
        }
    }

    @Override
    public void value(int value) throws IOException {
        out.value(value);
    }

    @Override
    public void value(boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public void value(float value) throws IOException {
        // Boxing makes the wrapped writer take its value(Number) overload instead of widening to
        // double, so 1.1f is written as 1.1 rather than 1.100000023841858.
        out.value(Float.valueOf(value));
    }

    @Override
    public void value(long value) throws IOException {
        out.value(value);
    }

    @Override
    public void value(double value) throws IOException {
        out.value(value);
    }

    /**
     * Closing the wrapped writer also closes the Writer that was given to the constructor.
     */
    public void close() throws IOException {
        out.close();
    }
}
