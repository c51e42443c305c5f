/*
 * Keeps one dialog per id for each activity, built on the first showDialog through the activity's
 * onCreateDialog(id, args) and onPrepareDialog, then reused and only shown again on later calls.
 * dismissDialog hides a cached dialog but keeps it, while removeDialog drops it so the next
 * showDialog builds it afresh; getDialogById reads the same map.
 */
package com.huawei.osc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as Android runs them: Robolectric's ShadowActivity builds the dialog of
 * showDialog(id, args) through onCreateDialog(id) only, while the screens override
 * onCreateDialog(id, args). Registered for every test in robolectric.properties.
 */
@Implements(Activity.class)
public class DialogShadow extends ShadowActivity
{
    @RealObject
    private Activity activity;

    private final Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    @Implementation
    protected boolean showDialog(int id, Bundle args)
    {
        Dialog dialog = dialogs.get(id);
        if (dialog == null)
        {
            // Reflection reaches the protected two-argument overload, so a screen's override runs;
            // a null result leaves nothing cached and showDialog reports false.
            dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null)
            {
                return false;
            }
            // Prepare runs once per cached dialog, when it is first built.
            ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialogs.put(id, dialog);
        }
        dialog.show();
        return true;
    }

    @Implementation
    protected void showDialog(int id)
    {
        showDialog(id, null);
    }

    @Implementation
    protected void dismissDialog(int id)
    {
        Dialog dialog = dialogs.get(id);
        if (dialog == null)
        {
            // Dismissing an id never shown, or already removed, is an error rather than a no-op.
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown via Activity#showDialog");
        }
        dialog.dismiss();
    }

    @Implementation
    protected void removeDialog(int id)
    {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog getDialogById(int id)
    {
        return dialogs.get(id);
    }
}
