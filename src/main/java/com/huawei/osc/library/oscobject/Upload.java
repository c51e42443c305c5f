package com.huawei.osc.library.oscobject;

/**
 * Holds one multipart upload entry: its id and its initiated time. Both are kept as the text found
 * in the Uploads XML and are not parsed.
 */
public class Upload {
    private String uploadId;

    private String initiated;

    public Upload() {

    }

    public Upload(String id, String time) {
        super();
        uploadId = id;
        initiated = time;
    }
    /**
     * Get method.
     * @return the uploadId.
     */
    public String getUploadId() {
        return uploadId;
    }

    /**
     * Set method.
     * @param pUploadId the uploadId to set.
     */
    public void setUploadId(String pUploadId) {
        this.uploadId = pUploadId;
    }

    /**
     * Get method.
     * @return the initiated.
     */
    public String getInitiated() {
        return initiated;
    }

    /**
     * Set method.
     * @param pInitiated the initiated to set.
     */
    public void setInitiated(String pInitiated) {
        this.initiated = pInitiated;
    }
}
