/*
 * Builds a tabbed pager of five ListComboFragment pages in "normalcard" mode, one per group id "1"
 * to "5", and links it to the activity's shared TabLayout. The pages are child fragments, and the
 * tabs are shown and made scrollable each time the view is created.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.lannotix.admin.throwdown.R;

public class NormalCardMainFragment extends Fragment {

    TabLayout tabLayout;
    /**
     * Only stores the host's TabLayout; onCreateView looks it up again in the host.
     */
    public NormalCardMainFragment newInstance(TabLayout tabLayout) {
        NormalCardMainFragment normalCardFragment = new NormalCardMainFragment();
        normalCardFragment.tabLayout = tabLayout;
        return normalCardFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_normal_card_main, container, false);
        // Looks up the host's tabs again, so the value stored by newInstance is not what the pager
        // is linked to.
        tabLayout = getActivity().findViewById(R.id.tabs);
        ViewPager viewpager = v.findViewById(R.id.normal_card__main_viewpager);
        // getChildFragmentManager makes the pages children of this fragment rather than of the
        // activity.
        final ComboPageFragment.MyAdapter madapter = new ComboPageFragment.MyAdapter(getChildFragmentManager());
        // Each page's first argument is the group id that ListComboFragment matches as a prefix of
        // card ids.
        madapter.addFragment(new ListComboFragment().newInstance("1","normalcard",tabLayout),"Family Guy");
        madapter.addFragment(new ListComboFragment().newInstance("2","normalcard",tabLayout),"American Dad");
        madapter.addFragment(new ListComboFragment().newInstance("3","normalcard",tabLayout),"Bob\'s Burger");
        madapter.addFragment(new ListComboFragment().newInstance("4","normalcard",tabLayout),"King of the Hill");
        madapter.addFragment(new ListComboFragment().newInstance("5","normalcard",tabLayout),"Futurama");
        viewpager.setAdapter(madapter);
        viewpager.setPageTransformer(true,new ComboPageFragment.DepthPageTransformer());
        tabLayout.setupWithViewPager(viewpager);
        // Shown again here because a "search" page hides the same TabLayout.
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        return v;

    }


}
