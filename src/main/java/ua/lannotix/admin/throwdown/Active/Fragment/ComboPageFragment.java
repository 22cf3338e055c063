/*
 * Builds one card's page as a pager of three child fragments: its stats, the recipes that make it
 * and the combos it goes into. Their tabs live on the host activity's shared tab strip.
 * newInstance stores the card in the fragment's arguments, and onCreateView reads it back from
 * there. onCreateView then fills a MyAdapter on the child fragment manager and binds the tab strip
 * to the pager, and DepthPageTransformer animates the swipe between pages.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.R;

/**
 * The page of one card: its stats, the recipes that make it and the combos it goes into, one tab
 * each on the host's shared tab strip.
 */
public class ComboPageFragment extends Fragment {
    TabLayout tabLayout;
    NormalCard card;

    public ComboPageFragment newInstance(TabLayout tabLayout, NormalCard card) {
        ComboPageFragment fragment = new ComboPageFragment();
        fragment.tabLayout = tabLayout;
        fragment.card = card;
        putCard(fragment, card);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combo_main, container, false);
        // Read from the arguments rather than the field, since the field is empty when the system
        // recreates the fragment.
        card = cardOf(this);
        tabLayout = getActivity().findViewById(R.id.tabs);
        ViewPager viewPager = view.findViewById(R.id.combo_main_viewpager);
        // The child manager ties the three pages to this fragment rather than to the activity.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager());
        adapter.addFragment(ComboStatsFragment.newInstance(card), "Stats");
        adapter.addFragment(new ComboRecipeFragment().newInstance(card), "Recipes");
        adapter.addFragment(new CardRecipeFragment().newInstance(card), "Combos");
        viewPager.setAdapter(adapter);
        // The true flag draws pages from last to first, so the page on the right, which the
        // transformer shrinks, stays beneath the page sliding over it.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Rebuilds the tabs from the adapter's page titles; another screen may have hidden the
        // strip or changed its mode, hence the two calls after.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return view;
    }

    /**
     * Keeps the card in the fragment's arguments, so a fragment the system recreates reads it back
     * through cardOf.
     */
    static void putCard(Fragment fragment, NormalCard card) {
        Bundle args = new Bundle();
        args.putSerializable("card", card);
        fragment.setArguments(args);
    }

    static NormalCard cardOf(Fragment fragment) {
        // Needs arguments set by putCard; the cast fails if the stored value is not a NormalCard.
        return (NormalCard) fragment.getArguments().getSerializable("card");
    }

    /**
     * Pages in the order they are added, each with the title its tab shows.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * The two lists grow together, so index n holds page n and its title.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        public MyAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * The page leaving to the right fades out and shrinks behind the page coming in.
     */
    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            // Pages at or left of centre, and pages past one page away, get the default slide:
            // full size, no offset, opaque unless fully off screen.
            if (position <= 0 || position > 1) {
                page.setAlpha(position < -1 || position > 1 ? 0 : 1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                // For a page between centre and one page right, the offset cancels its slide so it
                // stays in place while fading and shrinking; at position 0.5 alpha is 0.5 and
                // scale is 0.75 + 0.25 × 0.5 = 0.875.
                page.setAlpha(1 - position);
                page.setTranslationX(page.getWidth() * -position);
                float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }
}
