/*
 * Supplies the three home-screen pages to a view pager, making a new fragment for each position
 * and naming each tab from a string resource. The page count and the titles both come from the one
 * TITLES array, so the pager has exactly three pages.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import app.casting.ui.ContentFragment;
import app.casting.ui.RemoteFragment;
import app.casting.ui.ScreenMirrorFragment;

/**
 * The home screen's pages, in tab order: the remote, screen mirroring and the casting tiles.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    /**
     * The index order must match the cases in getItem: 0 is the remote, 1 is mirroring and 2 is
     * casting. Adding a title adds a page that falls to the default case.
     */
    private static final int[] TITLES = {R.string.str_tab_remote, R.string.str_tab_mirror, R.string.str_tab_cast};

    @SuppressWarnings("deprecation")
    public HomePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RemoteFragment();
            case 1:
                return new ScreenMirrorFragment();
            default:
                return new ContentFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return MyApplication.Companion.getAppContext().getString(TITLES[position]);
    }
}
