/*
 * Checked exception signalling that external storage has too little room for a pending write;
 * FileHelper's space check throws it.
 */
package com.huawei.osc.library.exception;

/**
 * SD卡空间不足
 */
public class SDNotEnouchSpaceException extends Exception {

    private static final long serialVersionUID = 1L;

    public SDNotEnouchSpaceException(String message) {
        super(message);
    }
}
