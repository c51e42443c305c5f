/*
 * Wraps one container policy whose attributes live in a nested PolicyProperty filled through
 * setters. Every attribute, including the enable flag and the version count, is kept as the raw
 * string, with no conversion or validation here.
 */
package com.huawei.osc.library.oscobject;

/**
 * 容器策略节点 &lt;policy name enable versionType versionNum/&gt;
 */
public class PolicyItem {

    private PolicyProperty policyProperty;

    public void setPolicyProperty(PolicyProperty policyProperty) {
        this.policyProperty = policyProperty;
    }

    /**
     * policy节点的属性
     */
    public static class PolicyProperty {

        private String name;

        private String enable;

        private String versionType;

        private String versionNum;

        public void setName(String name) {
            this.name = name;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public void setVersionType(String versionType) {
            this.versionType = versionType;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }
    }
}
