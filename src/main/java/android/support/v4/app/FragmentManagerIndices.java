package android.support.v4.app;

import android.util.SparseArray;

/**
 * Reaches into the fragment manager's package: drops the slots that removed fragments leave in
 * its active list, so lists that add and remove many fragments keep their indices compact.
 */
public class FragmentManagerIndices {

    public static void reorderIndices(FragmentManager fragmentManager) {
        if (fragmentManager instanceof FragmentManagerImpl) {
            SparseArray<Fragment> active = ((FragmentManagerImpl) fragmentManager).mActive;
            if (active != null) {
                for (int i = active.size() - 1; i >= 0; i--) {
                    if (active.valueAt(i) == null) {
                        active.removeAt(i);
                    }
                }
            }
        }
    }
}
