package app.alarm;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.m.d.q;
import b.m.d.y;

//Adapter de pages qui garde les fragments instanciés par position
public abstract class FragmentCachePagerAdapter extends y {

    /**
     * Maps each page position to its live fragment. Entries are added when a page is created and
     * removed before it is destroyed.
     */
    public SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public FragmentCachePagerAdapter(q manager) {
        super(manager);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        Fragment f = (Fragment) super.a(container, position);
        fragmentCache.put(position, f);
        return f;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.a(container, position, object);
    }

}
