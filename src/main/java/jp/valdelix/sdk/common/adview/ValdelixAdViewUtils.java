/*
 * Tracks open ad views in one list per SdkType, adding each view once and removing it on request,
 * and answers which view to raise or which ad area to act on. getAllAdViewStack returns a new
 * combined list. It is grouped by type in SdkType declaration order, because the map is an
 * EnumMap, and keeps open order inside each group.
 */
package jp.valdelix.sdk.common.adview;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;

/**
 * The ad views that are open, per SDK type, in the order they were opened.
 */
public class ValdelixAdViewUtils {

    private static final Map<SdkType, List<ValdelixAdViewCore>> _stacks = new EnumMap<SdkType, List<ValdelixAdViewCore>>(SdkType.class);

    public static synchronized void adViewStackPush(SdkType sdkType, ValdelixAdViewCore view) {
        List<ValdelixAdViewCore> stack = _stacks.get(sdkType);
        if (stack == null) {
            stack = new ArrayList<ValdelixAdViewCore>();
            _stacks.put(sdkType, stack);
        }
        // A view pushed twice keeps its first position.
        if (!stack.contains(view)) {
            stack.add(view);
        }
    }

    public static synchronized void adViewStackRemove(SdkType sdkType, ValdelixAdViewCore view) {
        List<ValdelixAdViewCore> stack = _stacks.get(sdkType);
        if (stack != null) {
            stack.remove(view);
        }
    }

    public static synchronized List<ValdelixAdViewCore> getAllAdViewStack() {
        List<ValdelixAdViewCore> all = new ArrayList<ValdelixAdViewCore>();
        for (List<ValdelixAdViewCore> stack : _stacks.values()) {
            all.addAll(stack);
        }
        return all;
    }

    /**
     * Raises the full-screen view opened last that is still attached.
     */
    public static void bringAdViewToFront() {
        // Works on a copy, so the lock is not held while a view is raised. The scan from the end
        // picks the last full-screen view of the type that comes last in SdkType order, skipping
        // views without a parent.
        List<ValdelixAdViewCore> all = getAllAdViewStack();
        for (int i = all.size() - 1; i >= 0; i--) {
            ValdelixAdViewCore view = all.get(i);
            if (view.isFullScreen() && view.getParent() != null) {
                view.bringAdViewToFront();
                return;
            }
        }
    }

    /**
     * @return the ad area (not full screen) of the type opened last, or null
     */
    public static synchronized ValdelixAdViewCore getAdArea(SdkType sdkType) {
        List<ValdelixAdViewCore> stack = _stacks.get(sdkType);
        if (stack != null) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Full-screen views such as screens and interstitials are skipped, so only an
                // embedded area is returned.
                if (!stack.get(i).isFullScreen()) {
                    return stack.get(i);
                }
            }
        }
        return null;
    }
}
