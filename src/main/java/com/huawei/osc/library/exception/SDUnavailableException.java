/*
 * Checked exception signalling that external storage is not mounted; FileHelper throws it before
 * listing or writing.
 */
package com.huawei.osc.library.exception;

/**
 * SD卡不可用
 */
public class SDUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDUnavailableException(String message) {
        super(message);
    }
}
