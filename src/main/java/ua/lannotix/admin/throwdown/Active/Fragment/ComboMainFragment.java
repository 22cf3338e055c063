/*
 * Hosts a pager of five combo lists, each a ListComboFragment built with a numeric key from "1" to
 * "5" and the mode "combo", and binds the activity's tab strip to that pager. Its options menu
 * adds a search field. A submitted query goes to the host activity through CallbackQuery, which
 * the host must implement or onAttach throws.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ua.lannotix.admin.throwdown.R;

public class ComboMainFragment extends Fragment implements SearchView.OnQueryTextListener{

    /**
     * The activity's tab strip. newInstance sets it, but onCreateView looks it up again before
     * using it.
     */
    TabLayout tabLayout;


   CallbackQuery mCallback;

    public ComboMainFragment newInstance(TabLayout tabLayout){
        ComboMainFragment fragment = new ComboMainFragment();
        fragment.tabLayout = tabLayout;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_combo_main, container,false);
        // The host's tab strip, looked up again when the system rebuilds this fragment.
        tabLayout = getActivity().findViewById(R.id.tabs);

        ViewPager viewPager = view.findViewById(R.id.combo_main_viewpager);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        ComboPageFragment.MyAdapter adapter = new ComboPageFragment.MyAdapter(getChildFragmentManager());

        adapter.addFragment(new ListComboFragment().newInstance("1", "combo", tabLayout), "Family Guy");
        adapter.addFragment(new ListComboFragment().newInstance("2", "combo", tabLayout), "American Dad");
        adapter.addFragment(new ListComboFragment().newInstance("3", "combo", tabLayout), "Bob's Burger");
        adapter.addFragment(new ListComboFragment().newInstance("4", "combo", tabLayout), "King of the Hill");
        adapter.addFragment(new ListComboFragment().newInstance("5", "combo", tabLayout), "Futurama");

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ComboPageFragment.DepthPageTransformer());
        // Rebuilds the tabs from the pager's adapter. The strip is made visible again here because
        // the about screen hides it.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Scrollable, since five titles may not fit the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Without this call, onCreateOptionsMenu is not invoked and no search item appears.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu,menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Gets the search item's action view through MenuItemCompat as the support-library
        // SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);


        searchView.setOnQueryTextListener(this);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only submitted queries are forwarded, through the activity set in onAttach. Returning
        // true marks the submit as handled.
        mCallback.onResearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling, so nothing is
        // searched while typing.
        return false;
    }

    public interface CallbackQuery{
        void onResearch(String query);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(!(context instanceof CallbackQuery)){
            throw new RuntimeException((context.toString() + " must implement onCallBack"));
        }
        // Stored for onQueryTextSubmit and cleared again in onDetach.
        mCallback = (CallbackQuery)context;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null;
    }
}
