/*
 * Shows one group of cards as a three-column grid, loaded in the background from bundled XML and
 * filtered by a skill spinner in the action bar. onAttach takes the host as onCallBack, and
 * onCreateView reads movie and tag from the arguments and builds the adapter, whose constructor
 * starts Asynk at once. Asynk parses either the normal-card or the combo-card XML, chosen by tag,
 * together with the skills XML, then refreshes the grid and hides the progress bar. Choosing a
 * spinner entry runs AsynkSkill, which filters the full list by skill id. Tapping a card reports
 * it to the host through onComboItemPressed.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import ua.lannotix.admin.throwdown.Active.Model.CardSkill;
import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.R;

public class ListComboFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDetach; the adapter keeps its own copy taken when
     * onCreateView runs.
     */
    private onCallBack callBack;
    /**
     * Passed to parseXml as the match key: a card-id prefix normally, or text to find in card
     * names when tag is "search".
     */
    String movie;
    TabLayout tabLayout;
    ProgressBar progressBar;
    ListComboFragmentAdapter listadapter;
    /**
     * Mode string; "search", "normalcard" and "combo" are the values the code tests, and anything
     * other than "normalcard" loads the combo XML.
     */
    String tag;
    public ListComboFragment() {
    }

    /**
     * Called on a throwaway instance; movie and tag are also kept in the new fragment's arguments,
     * so a fragment the system recreates reads them back. tag must be non-null because
     * onCreateView and the parser call tag.equals. tabLayout belongs to the host and is shared by
     * every page.
     */
    public ListComboFragment newInstance(String movie,String tag,TabLayout tabLayout) {
        ListComboFragment listcombofragment = new ListComboFragment();
        listcombofragment.movie = movie;
        listcombofragment.tag = tag;
        listcombofragment.tabLayout = tabLayout;
        Bundle args = new Bundle();
        args.putString("movie", movie);
        args.putString("tag", tag);
        listcombofragment.setArguments(args);
        return listcombofragment;
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_combo, container, false);
        // A recreated fragment has only its Bundle, so both values are read back here; this needs
        // the fragment to have been made through newInstance, or getArguments is null.
        movie = getArguments().getString("movie");
        tag = getArguments().getString("tag");
        // Replaces any TabLayout given to newInstance with the host's R.id.tabs view, so the host
        // layout must contain it.
        tabLayout = getActivity().findViewById(R.id.tabs);
        final RecyclerView recyclerView = v.findViewById(R.id.listcombo_recycleView);

        progressBar = v.findViewById(R.id.progressBar_comboList);
        // Stays visible until Asynk.onPostExecute hides it.
        progressBar.setVisibility(View.VISIBLE);
        GridLayoutManager layout = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layout);
        // callBack must already be set by onAttach at this point; the adapter constructor also
        // starts the background load.
        listadapter = new ListComboFragmentAdapter(movie,callBack,getActivity().getApplicationContext());
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(listadapter);
        recyclerView.setAdapter(animationAdapter);

        // Hides the shared tabs for search results; NormalCardMainFragment makes them visible
        // again when it builds its pager.
        if (tag.equals("search")){
            tabLayout.setVisibility(View.GONE);
        }
        if (tag.equals("normalcard") || tag.equals("combo")){
            // onCreateOptionsMenu, and with it the skill spinner, runs only for these two modes.
            setHasOptionsMenu(true);

        }
        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.spinner_menu, menu);
        final MenuItem item = menu.findItem(R.id.spinner);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(item);
        // Spinner entries come from R.array.spinner_skills; their text is matched against
        // CardSkill names in getSkillId, apart from "Skills", which AsynkSkill treats as showing
        // every card.
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(getActivity().getApplicationContext(),R.array.spinner_skills, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts a new AsynkSkill with the entry's text.
                listadapter.updateCardList(spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host cannot receive card taps, rather than later on a click.
        if (context instanceof onCallBack)
            callBack = (onCallBack) context;
        else
            throw new RuntimeException(context.toString()+" must implement onCallBack");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }
    public interface onCallBack{
        public void onComboItemPressed(final NormalCard normalCard);
    }

    /**
     * Reads a static int field by name through reflection, e.g. ("pending_card", R.drawable.class)
     * gives the same value as R.drawable.pending_card. For a static field the object passed to
     * getInt is ignored; a missing or unreadable field comes back as a RuntimeException naming
     * both arguments.
     */
    public static int getResourceId(String pVariableName, Class<?> pResourcename)
    {
        try {
            Field idField = pResourcename.getDeclaredField(pVariableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + pVariableName + " / " + pResourcename, e);
        }
    }


    /**
     * Grid adapter; its lists and skill map are filled on a background thread by Asynk and read on
     * the main thread.
     */
    public class ListComboFragmentAdapter extends RecyclerView.Adapter<ListComboFragmentAdapter.ViewHolder> {

        /**
         * Shared by every row: the first image view measured fixes the resize size for all later
         * loads, and a height of 0 means not measured yet.
         */
        int finalWidth=0;
        int finalHeight;


        String movie;
        onCallBack callBack;
        Context context;

        /**
         * Skill id to CardSkill, used by getSkillId to turn a spinner name into an id.
         */
        HashMap<String, CardSkill> skillHash;

        /**
         * cardArrayList is what the grid shows; AllcardsArrayList is the full parsed list that
         * filtering always starts from.
         */
        ArrayList<NormalCard> cardArrayList;
        ArrayList<NormalCard> AllcardsArrayList;



        ListComboFragmentAdapter(String movie,onCallBack callBack,Context context)
        {
            this.movie=movie;
            this.callBack = callBack;
            this.context = context;

            // Until this task finishes cardArrayList is null and getItemCount reports 0 rows.
            Asynk as = new Asynk();
            as.execute();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.combo_list, null);

            ViewHolder vh = new ViewHolder(layoutView);
            return vh;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {


            // The name is set at once, while the image waits until the view has been measured.
            holder.cardnametext.setText(cardArrayList.get(position).getName());

            final ImageView cardV = holder.cardview;
            ViewTreeObserver vto = cardV.getViewTreeObserver();

            // Loading inside a pre-draw listener lets the ImageView be laid out first, so Picasso
            // can resize to the real cell size.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Measure the image size once and reuse it for every card
                    if (finalHeight == 0)
                    {
                        finalHeight = cardV.getMeasuredHeight();
                        finalWidth = cardV.getMeasuredWidth();
                    }
                    // The file is the card's picture name plus ".png" under the Storage path; with
                    // NO_CACHE and NO_STORE the memory cache is neither read nor written, so each
                    // bind decodes from disk.
                    Picasso
                            .with(context)
                            .load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()),cardArrayList.get(position).getPicture()+".png"))
                            .resize(finalWidth, finalHeight)
                            .memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE)

                            .into(cardV, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    // A missing or unreadable image file shows the pending_card
                                    // placeholder instead.
                                    cardV.setImageResource(R.drawable.pending_card);
                                }
                            });
                    // The listener removes itself after one pass; left in place it would start a
                    // new Picasso load on every frame.
                    cardV.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            //Pass the picked card on to the host
            holder.cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is looked up in the list current at click time, by the position
                    // this row was bound with.
                    callBack.onComboItemPressed(cardArrayList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return cardArrayList == null ? 0 : cardArrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView cardview;
            private ImageView cardquality;
            private TextView cardnametext;

            public ViewHolder(View itemView) {
                super(itemView);
                //Return imageview from combo card from xml
                cardview = itemView.findViewById(R.id.combocard_imageview);
                cardquality = itemView.findViewById(R.id.combocardquality_imageview);
                cardnametext = itemView.findViewById(R.id.combocard_textView);

            }
        }
        /**
         * Walks the pull-parser events once: a card start tag opens a new card and skill list,
         * child tags fill fields through nextText, and the card end tag keeps the card if it
         * matches mid. Skills are stored as slash-joined strings with the skill id first.
         */
        private ArrayList<NormalCard> parseXml(XmlResourceParser parser,String mid) throws Exception {
            int eventType = parser.getEventType();
            NormalCard currentCard = null;
            ArrayList<NormalCard> cards = null;
            ArrayList<String> skillarray = null;
            String attrib;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        cards = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("card")) {
                            currentCard = new NormalCard();
                            skillarray = new ArrayList<>();
                        } else if (name.equals("id")) {
                            // nextText returns the element's text and leaves the parser on its end
                            // tag, so the later next() moves past that element.
                            currentCard.setId(parser.nextText());
                        } else if (name.equals("name")) {
                            currentCard.setName(parser.nextText());
                        } else if (name.equals("picture")) {
                            currentCard.setPicture(parser.nextText());
                        } else if (name.equals("desc")) {
                            currentCard.setDescr(parser.nextText());
                        } else if (name.equals("rarity")) {
                            currentCard.setRarity(parser.nextText());
                        } else if (name.equals("trait")) {
                            currentCard.setTrait(parser.nextText());
                        } else if (name.equals("attack")) {
                            currentCard.setAttack(parser.nextText());
                        } else if (name.equals("health")) {
                            currentCard.setHealth(parser.nextText());
                        } else if (name.equals("skill")) {

                            if (tag.equals("normalcard")){
                                // In normalcard mode the skill is built from attributes only, and
                                // at least two are read.
                                String i1 = parser.getAttributeValue(0);
                                String i2 = parser.getAttributeValue(1);
                                String i3 ="";
                                try {
                                     // A third attribute is optional; when it is absent the
                                     // exception is caught and i3 stays empty.
                                     i3 = parser.getAttributeValue(2);
                                }catch (Exception e){
                                }
                                // Example: attributes "12" and "3" give "12/3", and with a third
                                // "1" give "12/3/1".
                                if (i3.equals("")){
                                    skillarray.add(i1+"/"+i2);}
                                else{
                                    skillarray.add(i1+"/"+i2+"/"+i3);}
                            }else {
                                attrib = "";
                                try {
                                    // The first attribute is optional here too; with no attributes
                                    // the exception leaves attrib empty.
                                    attrib = parser.getAttributeValue(0);
                                } catch (Exception e) {

                                }
                                // Example: <skill>12</skill> gives "12", while <skill> with text
                                // "12" and one attribute "3" gives "12/3".
                                if (attrib.equals("")) {
                                    skillarray.add(parser.nextText());
                                } else {
                                    String tempname = parser.nextText();
                                    skillarray.add(tempname + "/" + attrib);
                                }

                            }


                        }

                        break;
                    case XmlPullParser.END_TAG:

                        String name1 = parser.getName();
                        // The null check skips an end tag met before any card start tag.
                        if (name1.equalsIgnoreCase("card") && currentCard != null) {
                            // Search matches on the card name, otherwise on the id prefix
                            if (tag.equals("search")){
                                if (currentCard
                                        .getName().toLowerCase().contains(mid.toLowerCase())) {

                                    currentCard.setSkills(skillarray);
                                    cards.add(currentCard);
                                }}else {
                            // Example: with mid "3" an id "305" is kept and an id "501" is
                            // dropped.
                            if (currentCard.getId().startsWith(mid)) {

                                currentCard.setSkills(skillarray);
                                cards.add(currentCard);
                            }}
                        }


                }
                eventType = parser.next();
            }
            return cards;
        }

        class Asynk extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                // Cleared first so that if parsing throws, the grid stays at zero rows and
                // AsynkSkill sees null.
                cardArrayList=null;
                skillHash=null;
                XmlResourceParser skillparser = context.getResources().getXml(R.xml.skills);
                XmlResourceParser parser;
                // "normalcard" reads the normal-card file; every other tag, including "combo" and
                // "search", reads the combo-card file.
                if (tag.equals("normalcard"))
                    parser = context.getResources().getXml(R.xml.normalcards);
                else
                    parser = context.getResources().getXml(R.xml.combocards);
                try {
                    cardArrayList = parseXml(parser,movie);
                    // Both fields then refer to the same list; filtering only replaces
                    // cardArrayList, so AllcardsArrayList remains the full set.
                    AllcardsArrayList = cardArrayList;
                    skillHash = ComboStatsFragment.parseXmlSkills(skillparser);
                } catch (Exception e) {
                    //Shouldnt reach here cause parsing hardocded
                }
                // Closing after the try releases both parsers whether or not parsing threw.
                skillparser.close();
                parser.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                //Alright that will set adapter to reload recycleView
                notifyDataSetChanged();
                // onPostExecute runs on the main thread, so views can be changed here.
                progressBar.setVisibility(View.GONE);
            }
        }
        /**
         * Called by the spinner listener with the chosen entry's text.
         */
        public void updateCardList(String cardname){
            AsynkSkill asy = new AsynkSkill();
            asy.execute(cardname);
        }
        /**
         * Scans every skill for an exact name match and returns the first key found, or null when
         * none matches; a null id then matches no card.
         */
        private String getSkillId(String cardname){
            String idSkill =null;
            for (Map.Entry<String,CardSkill> entry:skillHash.entrySet()){
                if (entry.getValue().getName().equals(cardname)){
                    idSkill = entry.getKey();
                    break;
                }
            }
            return idSkill;
        }
        /**
         * Returns whether the grid needs a refresh. The new list is handed to the grid only on the
         * main thread, together with the refresh.
         */
        class AsynkSkill extends AsyncTask<String,Void,Boolean>{
            /**
             * Each AsynkSkill instance starts with its own empty list.
             */
            ArrayList<NormalCard> newlistofCards = new ArrayList<>();

            @Override
            protected Boolean doInBackground(String... params) {
                // If loading has not finished, the list stays empty and the task still returns
                // true, so the grid is emptied.
                if (cardArrayList == null || skillHash == null){

                }else {
                    if (params[0].equals("Skills")){
                        // For "Skills", equal sizes mean the full list is already shown, so no
                        // refresh is made; otherwise the full list is restored.
                        if (cardArrayList.size() == AllcardsArrayList.size()){
                            return false;
                        }else {
                            newlistofCards = AllcardsArrayList;
                            return true;
                        }
                    }else{


                        String idSkill = getSkillId(params[0]);



                        // Each card is checked against its stored skill strings; a card whose list
                        // has no matching id is left out.
                        for (int i = 0;i<AllcardsArrayList.size();i++){
                            ArrayList<String> skillsoftemp =AllcardsArrayList.get(i).getSkills();
                            for (int k = 0;k<skillsoftemp.size();k++){
                                String skillEntry = skillsoftemp.get(k);
                                // The skill id is the part before the first "/". An id of "12"
                                // matches "12/3" but not "112/3", and a card is added once.
                                if (skillEntry.split("/")[0].equals(idSkill)) {
                                    newlistofCards.add(AllcardsArrayList.get(i));
                                    break;
                                }
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (aBoolean){
                    // Swapping the list here rather than in doInBackground keeps the grid from
                    // seeing it change between refreshes.
                    cardArrayList = newlistofCards;
                    notifyDataSetChanged();
                }

            }
        }

    }
}
