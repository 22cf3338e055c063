/*
 * Shows the skill list in a RecyclerView fed by SkillAdapter and wrapped in a scale-in item
 * animation. It hides the host's tab strip while it is shown.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import ua.lannotix.admin.throwdown.Active.Adapters.SkillAdapter;
import ua.lannotix.admin.throwdown.R;

public class Skill_Fragment extends Fragment {
    RecyclerView recyclerView;
    private TabLayout tabLayout;
    /**
     * onCreateView hides the host's tab strip, which it looks up again in the host.
     */
    public Skill_Fragment newInstance(TabLayout tabLayout)
    {
        Skill_Fragment f = new Skill_Fragment();
        f.tabLayout = tabLayout;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_skill, container, false);
        tabLayout = getActivity().findViewById(R.id.tabs);
        recyclerView=rootView.findViewById(R.id.itemsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // setHasFixedSize tells RecyclerView that content changes never resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        SkillAdapter skillAdapter =new SkillAdapter(getActivity().getApplicationContext());
        recyclerView.setAdapter(new ScaleInAnimationAdapter(skillAdapter));
        tabLayout.setVisibility(View.GONE);
        return  rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter, so the list no longer holds a reference to it once the fragment is
        // destroyed.
        recyclerView.setAdapter(null);
    }

}
