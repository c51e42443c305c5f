/*
 * Turns parsed vCard entries into progress increments for a listener, spreading the progress left
 * below 99 over the expected number of entries. The constructor computes the step sizes once, and
 * onEntryCreated then counts each non-ignorable entry and reports increments. It also adds its own
 * running time to a total that is logged at parsing end when performance logging is on.
 */
package com.huawei.osc.library.ui.sync;

import android.util.Log;

import com.lorvitro.vcard.ContactStruct;
import com.lorvitro.vcard.EntryHandler;
import com.lorvitro.vcard.VCardConfig;

public class ProgressShower implements EntryHandler {
    public static final String TAG = "---vcard.ProgressShower---";

    private int interval1 = 0;
    private int interval2 = 0;
    private int leavingP1 = 0;
    private int leavingP2 = 0;

    private OnUpdateProgressByListener mOnUpdateProgressByListener;
    private int entryCount = 0;
    private int intervalCount = 0;

    private long mTime;

    /**
     * @param entryCount  contact count
     * @param curProgress  current progress
     */
    public ProgressShower(final int entryCount, final int curProgress,
                          OnUpdateProgressByListener onUpdateProgressByListener) {

        getIntervalProgress(entryCount,
                curProgress);

        mOnUpdateProgressByListener = onUpdateProgressByListener;

    }

    @Override
    public void onParsingStart() {
        // Do nothing
    }

    @Override
    public void onEntryCreated(final ContactStruct contact) {
        final long start = System.currentTimeMillis();
        // Ignorable entries neither advance the count nor report progress.
        if (!contact.isIgnorable()) {
            entryCount ++;
            if (interval1 != 0) {
                // One step every interval1 entries; the first leavingP1 steps count double.
                if (entryCount % interval1 == 0) {
                    intervalCount++;
                    int recoveryProgress = leavingP1 >= intervalCount ? 2 : 1;
                    mOnUpdateProgressByListener.onUpdateProgressBy(recoveryProgress);
                }
            } else {
                // With fewer entries than points, each entry reports interval2 and the first
                // leavingP2 entries report one more.
                int recoveryProgress = leavingP2 >= entryCount ? interval2 + 1 : interval2;
                mOnUpdateProgressByListener.onUpdateProgressBy(recoveryProgress);
            }
        }
        mTime += System.currentTimeMillis() - start;
    }

    @Override
    public void onParsingEnd() {
        if (VCardConfig.showPerformanceLog()) {
            Log.d(TAG, String.format("Time to progress a dialog: %d ms", mTime));
        }
    }

    private void getIntervalProgress(final int contactsCount, int curProgress) {
        int p = 99 - curProgress; // Progress left until 99%.
        int c = contactsCount;
        if (p < c) {
            // Ceiling of c/p by quotient and remainder; for example current progress 7 leaves p
            // 92, and 200 entries give 2 rounded up to 3, so 66 steps with leavingP1 92 - 66 = 26,
            // and 26 double plus 40 single steps sum to 92.
            interval1 = c / p;
            int m = c % p;
            interval1 = m == 0 ? interval1 : interval1 + 1;
            leavingP1 = p - c / interval1;
        } else {
            interval2 = p / c;
            leavingP2 = p % c;
        }
    }


    public interface OnUpdateProgressByListener {
        void onUpdateProgressBy(int progress);
    }
}
