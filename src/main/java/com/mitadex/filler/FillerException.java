/*
 * A checked exception that carries only a detail message.
 */
package com.mitadex.filler;

public class FillerException extends Exception {

    public FillerException(String detailMessage) {
        super(detailMessage);
    }
}
