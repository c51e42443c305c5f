/*
 * Base type for objects that can render themselves as an XML string.
 */
package com.huawei.osc.library.oscobject;

public abstract class XmlObject {
    public abstract String toXml ();
    
}
