/*
 * Plain holder for client update data, with getters and setters only. Every field is a string,
 * including isForce, so callers compare it against "1" rather than testing a boolean.
 */
package com.huawei.osc.library.oscobject;

/**
 * 客户端升级信息：&lt;update&gt;&lt;version/&gt;&lt;isForce/&gt;&lt;updateUrl/&gt;&lt;message/&gt;&lt;/update&gt;
 */
public class AppFile {

    /**
     * 最新版本号
     */
    private String version;
    /**
     * 是否强制升级，"1"为强制
     */
    private String isForce;
    /**
     * 安装包下载地址
     */
    private String updateUrl;
    /**
     * 更新内容
     */
    private String message;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsForce() {
        return isForce;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
