/*
 * Share entry that can show one system notification built from itself and cancel it later.
 */
package com.huawei.osc.library.logic.model;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.ui.notification.ShareNotification;

public class ShareItem extends Module {

  private static final String TAG = "---ShareItem---";
  /**
   * Static, so all ShareItem instances share one notification slot and showing a new one replaces
   * the stored reference.
   */
  private static ShareNotification mNotification;

  public void showNotification(Class<?> targetClass) {

    mNotification = new ShareNotification(FusionField.currentActivity, this);
    mNotification.showNotification(this.getClass(), targetClass);
  }

  /**
   * Cancels and clears only when a notification is stored; later calls do nothing.
   */
  public void cancelNotifactionImgStatus() {

    if (mNotification != null) {
      mNotification.cancel();
      mNotification = null;
    }
  }

}
