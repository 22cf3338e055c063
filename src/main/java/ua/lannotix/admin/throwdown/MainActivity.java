/*
 * Hosts one content frame and swaps fragments into it when a navigation drawer item is picked or
 * when a shown fragment calls back. onCreate sets up the toolbar, tab bar and drawer, then shows
 * the combo screen as the root. On first start, judged by a stored flag that defaults to true, it
 * offers a download: preUpdate shows a progress dialog and reads a storage configuration node from
 * Firebase Realtime Database for Storage.initStorage. Drawer picks replace the root and clear the
 * back stack, while fragment callbacks push detail or search screens onto it. Back at the root
 * asks for exit confirmation through the shared exitConfirmed flag.
 */
package ua.lannotix.admin.throwdown;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import ua.lannotix.admin.throwdown.Active.Chat.MainChatFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.AboutFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.CardRecipeFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ComboMainFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ComboPageFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ComboRecipeFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ListComboFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.NormalCardMainFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ResearchFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.Skill_Fragment;
import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Model.NormalCombo;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.Active.Util.StorageID;

public class MainActivity extends AppCompatActivity implements Drawer.OnDrawerItemClickListener,
        ResearchFragment.Callback, ListComboFragment.onCallBack, ComboMainFragment.CallbackQuery,
        ComboRecipeFragment.Callback, CardRecipeFragment.Callback {
    /**
     * Progress dialog set by preUpdate. It cannot be cancelled by the user. This class dismisses it
     * only when the storage config can't be read.
     */
    public static ProgressDialog dialog;
    /**
     * Set by the exit dialog's yes button so the nested onBackPressed call skips the dialog. It is
     * reset just before leaving because, being static, it outlives this activity instance.
     */
    public static boolean exitConfirmed = false;
    AccountHeader accountHeader;
    /**
     * Shared by every navigation method; each one begins a fresh transaction and stores it here.
     */
    FragmentTransaction ft;
    /**
     * Last fragment chosen by onCreate or onItemClick; onItemClick sets it to null first, so
     * positions with no case leave it null.
     */
    Fragment switchTo;
    Toolbar toolbar;
    Drawer drawer;
    TabLayout tabLayout;
    /**
     * Preference key for the first-start flag. It is read with a default of true, so the download
     * prompt appears whenever no value, or true, is stored under it.
     */
    public static final String SAVED_BOOL = "saved_text";
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before the layout is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabs);
        // Must follow setSupportActionBar, because the drawer attaches its toggle to the toolbar
        // field.
        initializeDrawer();
        // getPreferences returns a preferences file private to this activity, so the flag is not
        // shared with other activities.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean(SAVED_BOOL, true);
        if (isFirst) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.firststart)
                    .setMessage(R.string.fistmessage)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            preUpdate();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
            dialog.show();
        }
        // The root screen is the combo fragment with its tab bar shown.
        tabLayout.setVisibility(View.VISIBLE);
        switchTo = new ComboMainFragment().newInstance(tabLayout);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, switchTo);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and this transaction is not
        // added to the back stack. The combo screen therefore becomes the root, and Back from it
        // reaches the exit prompt.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.commit();


    }

    /**
     * Arguments false, false make the dialog determinate and not cancellable by the user. The
     * configuration is then requested from node "1".
     */
    private void preUpdate() {
        dialog = ProgressDialog.show(this, getResources().getString(R.string.
                download), getResources().getString(R.string.downloadmessage), false, false);
        try {
            updateImages("1");
        } catch (Exception e) {
            Log.d("Tag227", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: an open drawer is closed first; at the root, with no confirmation
        // yet, the exit dialog is shown; otherwise the flag is cleared and the default Back runs,
        // which pops the stack or finishes the activity.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !exitConfirmed) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.exit)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            exitConfirmed = true;
                            // Runs again with exitConfirmed true, so the else branch finishes the activity.
                            onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
            dialog.show();

        } else {
            exitConfirmed = false;
            System.gc();
            super.onBackPressed();
        }
    }

    /**
     * Builds a one-profile account header, then a drawer of five screens, a divider and an about
     * item, all tied to the toolbar.
     */
    private void initializeDrawer() {
        IProfile<ProfileDrawerItem> profile = new ProfileDrawerItem();
        profile.withName("User");
        profile.withIcon(R.drawable.skillicon);
        accountHeader = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.back)
                .withSelectionListEnabledForSingleProfile(false)
                .build();
        accountHeader.addProfile(profile, 0);


        // onItemClick switches on the clicked position, not on these identifiers, so adding or
        // reordering items changes which fragment each one opens.
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withName(R.string.research).withIcon(R.drawable.research_icon).withIdentifier(1);
        PrimaryDrawerItem item2 = new PrimaryDrawerItem().withName(R.string.combo).withIcon(R.drawable.icon_combo).withIdentifier(2);
        PrimaryDrawerItem item3 = new PrimaryDrawerItem().withName(R.string.skills).withIcon(R.drawable.skillicon).withIdentifier(3);
        PrimaryDrawerItem item4 = new PrimaryDrawerItem().withName(R.string.cards).withIcon(R.drawable.combo_icon).withIdentifier(4);
        PrimaryDrawerItem item5 = new PrimaryDrawerItem().withName(R.string.chat).withIcon(R.drawable.icon_chat).withIdentifier(5);
        DividerDrawerItem dividerItem = new DividerDrawerItem();
        PrimaryDrawerItem item7 = new PrimaryDrawerItem().withName(R.string.about).withIcon(R.drawable.questicon).withIdentifier(7);
        drawer = new DrawerBuilder()
                .withAccountHeader(accountHeader)
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .addDrawerItems(item1, item2, item3, item4, item5, dividerItem, item7)
                .withOnDrawerItemClickListener(this)
                .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                    @Override
                    public boolean onNavigationClickListener(View clickedView) {
                        onBackPressed();
                        return true;
                    }
                })
                .build();


    }


    /**
     * Maps the clicked position to a new fragment and shows it only if its class differs from the
     * one in the frame, so picking the current screen keeps its state. A position with no case,
     * such as the divider, changes nothing. Returning false lets the drawer handle the click as
     * usual.
     */
    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        switchTo = null;
        switch (position) {
            case 1:
                switchTo = new ResearchFragment().newInstance(tabLayout);
                break;
            case 2:
                // Only cases 2, 3 and 5 set the tab bar's visibility; cases 1, 4 and 7 keep
                // whatever the previous screen left.
                tabLayout.setVisibility(View.VISIBLE);
                switchTo = new ComboMainFragment().newInstance(tabLayout);
                break;
            case 3:
                tabLayout.setVisibility(View.GONE);
                switchTo = new Skill_Fragment().newInstance(tabLayout);
                break;
            case 4:
                switchTo = new NormalCardMainFragment().newInstance(tabLayout);
                break;

            case 5:
                tabLayout.setVisibility(View.GONE);
                switchTo = new MainChatFragment().newInstance(this, tabLayout);
                break;
            case 7:
                switchTo = new AboutFragment().newInstance(tabLayout, this);
                break;


        }
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (switchTo != null)
            if (!fragment.getClass().getName().equals(switchTo.getClass().getName())) {
                // Clears menu items left by the outgoing fragment before the new one is shown.
                toolbar.getMenu().clear();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.frame_layout, switchTo);
                // Clears the back stack so every drawer screen becomes a root, as in onCreate.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commit();
                System.gc();
            }
        return false;
    }


    /**
     * Opens the combo page for the card and adds it to the back stack under its tag, so Back
     * returns to the list that called this.
     */
    @Override
    public void onComboResultPressed(NormalCard card) {
        Fragment f = new ComboPageFragment().newInstance(tabLayout, card);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, f, "ComboPageFragmant");
        ft.addToBackStack("ComboPageFragmant");
        ft.commit();
    }

    @Override
    public void onComboItemPressed(NormalCard card) {
        Fragment f = new ComboPageFragment().newInstance(tabLayout, card);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, f, "ComboPageFragmant");
        ft.addToBackStack("ComboPageFragmant");
        ft.commit();
        // Unlike the other card callbacks, this one also clears the toolbar menu after committing.
        toolbar.getMenu().clear();

    }


    /**
     * Shows the search results list in "search" mode on the back stack. INVISIBLE hides the tab
     * bar but keeps its layout space, unlike the GONE used in onItemClick.
     */
    @Override
    public void onResearch(String query) {
        Fragment f = new ListComboFragment().newInstance(query, "search", tabLayout);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, f, "SearchFragment");
        ft.addToBackStack("SearchFragment");
        ft.commit();
        tabLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Same push-to-back-stack path as onComboResultPressed, for the combo recipe callback.
     */
    @Override
    public void onRecipeComboPressed(NormalCard card) {
        Fragment f = new ComboPageFragment().newInstance(tabLayout, card);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, f, "ComboPageFragmant");
        ft.addToBackStack("ComboPageFragmant");
        ft.commit();


    }

    /**
     * Same push-to-back-stack path as onComboResultPressed, for the card recipe callback.
     */
    @Override
    public void onRecipCardPressed(NormalCard card) {
        Fragment f = new ComboPageFragment().newInstance(tabLayout, card);
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame_layout, f, "ComboPageFragmant");
        ft.addToBackStack("ComboPageFragmant");
        ft.commit();
    }


    /**
     * The node is read once, so initStorage runs once for each accepted download. A missing node
     * or a failed read closes the progress dialog.
     */
    public void updateImages(final String number) throws XmlPullParserException, IOException {
        // Both contexts are captured as finals because the listener runs later, after this method
        // has returned.
        final Context context = getApplicationContext();
        final Activity activity = this;
        // Reads the node at storage/<number> a single time; Firebase delivers the result to the
        // listener on the main thread.
        FirebaseDatabase.getInstance().getReference().child("storage").child(number).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue maps the snapshot's fields onto a StorageID, whose getters then supply
                // the four settings passed to initStorage.
                StorageID storageID = dataSnapshot.getValue(StorageID.class);
                try {
                    Storage.initStorage(context, storageID.getApikey(), storageID.getApplicationId(), storageID.getDatabaseurl(), storageID.getStoragebucket(), activity);
                } catch (NullPointerException e) {
                    Log.wtf("TAG12", e.toString());
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.wtf("TAG", databaseError.toString());
                dialog.dismiss();
            }
        });
    }


    /**
     * Parses the combo and card XML resources, then logs each combo id that has no card under the
     * same key. For combo ids A, B, B with cards {A}, only B is logged, once.
     */
    public void logCombosWithoutCards() throws Exception {
        XmlResourceParser xmlCombos = this.getResources().getXml(R.xml.newcombo);
        XmlResourceParser xmlNomaCards = this.getResources().getXml(R.xml.combocards);
        final ArrayList<NormalCombo> arraylistofcombos = ResearchFragment.parseXmlCombos(xmlCombos);
        HashMap<String, NormalCard> hashOfCards = ResearchFragment.parseXML(xmlNomaCards, "combo");
        ArrayList<String> nocards = new ArrayList<>();
        for (int i = 0; i < arraylistofcombos.size(); i++) {
            // The contains check on nocards keeps each missing id to a single entry even when it
            // repeats across combos.
            if (!hashOfCards.containsKey(arraylistofcombos.get(i).getId()) && !nocards.contains(arraylistofcombos.get(i).getId())) {
                nocards.add(arraylistofcombos.get(i).getId());
            }

        }
        for (int i = 0; i < nocards.size(); i++) {
            Log.wtf("Nocards", nocards.get(i));
        }

    }


}
