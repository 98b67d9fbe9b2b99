/*
 * Stand-in for the directory SDK's error on an argument that cannot be parsed.
 */
package org.opends.sdk;

public class LocalizedIllegalArgumentException extends IllegalArgumentException {

    public LocalizedIllegalArgumentException(String message) {
        super(message);
    }
}
