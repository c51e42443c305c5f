/*
 * Holds a single code string, set by the constructor or setter and null after the no-argument
 * constructor.
 */
package com.huawei.osc.library.oscobject;

public class  FileLinkedCode{
   private String code;

   public FileLinkedCode(String code) {
      this.code = code;
   }

   public FileLinkedCode() {
   }

   public String getCode() {
      return code;
   }

   public void setCode(String code) {
      this.code = code;
   }

}
