/*
 * Page adapter whose subclasses supply the pages. It keeps each live page fragment in
 * fragmentCache, keyed by position, so other code can reach the fragment shown at a position.
 */
package app.alarm;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

//Adapter de pages qui garde les fragments instanciés par position
public abstract class FragmentCachePagerAdapter extends FragmentStatePagerAdapter {

    public SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public FragmentCachePagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped as the page is destroyed, so a lookup at that position then yields
        // null.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

}
