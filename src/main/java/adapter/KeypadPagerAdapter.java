/*
 * Each page is a prebuilt view in pages. instantiateItem attaches it to the pager's container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem detaches it.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Vector;

/** Shows the calculator's keypad pages, one view per page, in the ViewPager. */
public class KeypadPagerAdapter extends PagerAdapter {

    public Vector<View> pages = new Vector<>();

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
