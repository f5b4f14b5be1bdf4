/*
 * IOException subtype that carries only a message; it adds no other fields or behaviour.
 */
package com.lorrodex.whysoul.http;

import java.io.IOException;

/**
 * An exception thrown when an error occurs reading the base64 response data.
 *
 */
public class Base64DataException extends IOException {

    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
