// Stand-in for the support library's WakefulBroadcastReceiver (support-v4 is not served here); no
// wake lock is held.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Lacks startWakefulService and completeWakefulIntent, which the support class has.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
