/*
 * Turns vCard parse callbacks into progress steps. The constructor spreads the range from
 * midProgress up to 99 over the expected entry count, and each non-ignorable parsed entry may pass
 * a step to the listener. Time spent in onEntryCreated is summed and logged at the end when
 * performance logging is on.
 */
package com.huawei.osc.ui.sync;

import android.util.Log;

import com.lorvitro.vcard.ContactStruct;
import com.lorvitro.vcard.EntryHandler;
import com.lorvitro.vcard.VCardConfig;

public class ProgressShower implements EntryHandler
{

    public static final String TAG = "---vcard.ProgressShower---";

    // 展示进度条的间隔
    private int interval1 = 0;

    // 每条记录增加的进度
    private int interval2 = 0;

    private int leavingP1 = 0;
    private int leavingP2 = 0;

    private int entryCount = 0;

    private int intervalHits = 0;

    // 用来记录更新进度的耗时
    private long mTime;

    private OnUpdateProgressByListener mOnUpdateProgressByListener;

    public interface OnUpdateProgressByListener
    {
        public void onUpdateProgressBy(int progress);
    }

    public ProgressShower(int count, int midProgress,
            OnUpdateProgressByListener onUpdateProgressByListener)
    {
        getIntervalProgress(count, midProgress);
        mOnUpdateProgressByListener = onUpdateProgressByListener;
    }

    @Override
    public void onParsingStart()
    {
    }

    @Override
    public void onEntryCreated(ContactStruct contactStruct)
    {

        long start = System.currentTimeMillis();
        // Ignorable entries are not counted and send no progress.
        if (!contactStruct.isIgnorable())
        {
            entryCount++;
            if (interval1 != 0)
            {
                if (entryCount % interval1 == 0)
                {
                    int temp = (leavingP1 >= ++intervalHits ? 1 : 0) + 1;
                    mOnUpdateProgressByListener.onUpdateProgressBy(temp);
                }
            } else
            {
                int temp = interval2 + (leavingP2 >= entryCount ? 1 : 0);
                mOnUpdateProgressByListener.onUpdateProgressBy(temp);
            }
        }
        // Sums the time of every entry, including ignorable ones.
        mTime += System.currentTimeMillis() - start;
    }

    @Override
    public void onParsingEnd()
    {
        if (VCardConfig.showPerformanceLog())
        {
            Log.d(TAG, String.format("Time to progress a dialog: %d ms", mTime));
        }
    }

    /**
     * 
     * <p>
     * 获取进度条展示的间隔
     * </p>
     * 
     * @param count
     *            联系人总数
     * @param midProgress
     *            当前进度
     */
    private void getIntervalProgress(int count, int midProgress)
    {
        // Example with midProgress 85 and 200 entries: size is 14, interval1 is 15 and leavingP1
        // is 1. There are 13 reports; the first adds 2 and the other 12 add 1, reaching 14.
        int size = 99 - midProgress;

        // Avoids dividing by zero. With size 0, every entry reports 0; with count 0, every size-th
        // entry reports 1.
        if (count == 0 || size == 0)
        {
            interval1 = size;
            leavingP2 = size;
        }
        else if (size < count)
        {
            interval1 = (count / size) + (count % size == 0 ? 0 : 1);
            leavingP1 = size - count / interval1;
        } else
        {
            interval2 = size / count;
            leavingP2 = size % count;
        }
    }

}
