/*
 * Implemented by a value that writes itself into a JSON field, returning the already escaped bytes
 * for that field's value.
 */
package com.lorrodex.whysoul.http;

public interface JsonValueInterface {
    /**
     * Will serialize the class implementing this interface into a JSON string to be used as the field's value.
     *
     * JSON encoding, if necessary, should be performed within this method and the resulting bytes returned.
     *
     * @return the JSON string which will serialize the value of this field.
     */
    public byte[] getEscapedJsonValue();
}
