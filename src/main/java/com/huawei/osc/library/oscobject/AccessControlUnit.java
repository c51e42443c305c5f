/*
 * Plain holder for one access-control entry's grantee, type and permission strings, filled either
 * through the three-argument constructor or field by field through setters, as AccessControlList's
 * parser does.
 */
package com.huawei.osc.library.oscobject;

public class AccessControlUnit {
   private String grantee;
   private String type;
   private String controlPermission;

   public AccessControlUnit(String grantee, String type, String controlPermission) {
      this.grantee = grantee;
      this.type = type;
      this.controlPermission = controlPermission;
   }

   /**
    * Leaves all three fields null until the setters run.
    */
   public AccessControlUnit() {
   }

   public String getGrantee() {
      return grantee;
   }

   public void setGrantee(String grantee) {
      this.grantee = grantee;
   }

   public String getControlPermission() {
      return controlPermission;
   }

   public void setControlPermission(String controlPermission) {
      this.controlPermission = controlPermission;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getType() {
      return type;
   }
}
