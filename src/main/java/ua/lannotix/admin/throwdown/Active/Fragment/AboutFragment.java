/*
 * Shows an about screen built with the AboutPage library: a description, a version entry and a
 * group of contact links. While shown it hides the host activity's tab strip, and it never makes
 * the strip visible again itself.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import ua.lannotix.admin.throwdown.R;

public class AboutFragment extends Fragment {

    TabLayout tabLayout;
    Context context ;


    /**
     * The tab strip and context live only in fields of the returned instance. onCreateView takes
     * both again from the host, so a fragment the system recreates from its class has them too.
     */
    public AboutFragment newInstance(TabLayout tabLayout, final Context context){
        AboutFragment aboutFragment = new AboutFragment();

        aboutFragment.tabLayout = tabLayout;
        aboutFragment.context = context;



        return aboutFragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields are overwritten from the host activity here, so whatever newInstance stored
        // is replaced before use.
        context = getActivity();
        tabLayout = getActivity().findViewById(R.id.tabs);


        // Hidden because this screen has no pages. ComboMainFragment sets the strip back to
        // VISIBLE when it builds its view.
        tabLayout.setVisibility(View.GONE);


        Element version = new Element();
        version.setTitle("Version 1.9.5");
        // create() returns a finished view built on the activity context. That view becomes this
        // fragment's root directly, and container is not used.
        View aboutPage = new AboutPage(context)
                .setDescription("This application is just additional support app for mobile game Animation Throwdown: TQFC.\n" +
                        "Contact us with any information: bug reports, ideas, questions etc.  ")
                .addItem(version)


                .addGroup("Our contacts")
                .addEmail("support@mail.example")
                .addFacebook("example.developer")
                .addPlayStore("com.example.app")
                .create();

        return aboutPage;

    }
}
