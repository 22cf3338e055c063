/*
 * Lists, in a three-column grid, the cards reached by combos that use one given card as an
 * ingredient. A CardRecipeAdapter starts a background task that parses two XML resources. It first
 * collects the combos in which the given card is either of the two ingredients, then the card
 * entries whose ids match those combos' card_id values. When the task finishes, the adapter is
 * notified and the progress bar is hidden. Tapping a card image passes that card to the host
 * activity, which must implement Callback or onAttach throws.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Model.NormalCombo;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.R;

public class CardRecipeFragment extends Fragment{
    /**
     * The card whose recipes are listed. It is reassigned from the arguments in onCreateView, and
     * parseXmlCombo reads this field, not the adapter's copy.
     */
    NormalCard card;

    /**
     * Made visible in onCreateView and hidden by the task's onPostExecute, which reaches it
     * through this field.
     */
    ProgressBar progressBar;

    /**
     * The host activity, set in onAttach and cleared in onDetach. Row clicks call it, so it is
     * null outside that window.
     */
    Callback mCallback;


    /**
     * The card is also kept in an arguments Bundle, so onCreateView reads it back in a fragment
     * the system recreates on its own.
     */
    public CardRecipeFragment newInstance(NormalCard card){
        CardRecipeFragment fragment = new CardRecipeFragment();
        fragment.card = card;
        ComboPageFragment.putCard(fragment, card);
        return fragment;

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_combo, container, false);
        card = ComboPageFragment.cardOf(this);



        RecyclerView recyclerView = root.findViewById(R.id.listcombo_recycleView);
        // Three cards per row.
        GridLayoutManager layout = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layout);

        progressBar = root.findViewById(R.id.progressBar_comboList);
        progressBar.setVisibility(View.VISIBLE);
        // progressBar must already be assigned before this line, because the adapter starts the
        // parsing task in its constructor and that task hides the bar when it ends.
        CardRecipeAdapter adapter = new CardRecipeAdapter(getActivity().getApplicationContext(),card);
        // The wrapper adds a scale-in animation as rows appear. Data changes are still announced
        // through the inner adapter.
        recyclerView.setAdapter(new ScaleInAnimationAdapter(adapter));



        return root;
    }

    // Collects the cards whose ids appear as results of the given combos
    private ArrayList<NormalCard> parseXmlCombos(XmlResourceParser xmlResourceParser, ArrayList<NormalCombo> arrayList)throws Exception{

        // Distinct combo ids, taken from each combo's card_id. For example, combos with ids 12, 40
        // and 12 give [12, 40].
        ArrayList<String> ids = new ArrayList<String>();

        for(int i = 0; i <arrayList.size(); i++){
            if(!ids.contains(arrayList.get(i).getId())){
                ids.add(arrayList.get(i).getId());
            }
        }


        // Pull parsing: each loop pass handles the current event and then advances with next().
        int eventType = xmlResourceParser.getEventType();

        ArrayList<NormalCard> cards = null;

        NormalCard currentCard = null;

        ArrayList<String> skillarray = null;

        while (eventType != XmlResourceParser.END_DOCUMENT){
            String name;
            switch (eventType){
                case XmlResourceParser.START_DOCUMENT:
                    // The result list is created when the start-of-document event is seen.
                    cards = new ArrayList<NormalCard>();
                    break;
                case XmlResourceParser.START_TAG:
                    name = xmlResourceParser.getName();
                    if(name.equals("card")){
                        // Each card tag starts a fresh card and skill list. The tags below fill
                        // whichever card was opened last.
                        currentCard = new NormalCard();
                        skillarray = new ArrayList<String>();
                    }else if(name.equals("id")){
                        currentCard.setId(xmlResourceParser.nextText());
                    }else if(name.equals("name")){
                        currentCard.setName(xmlResourceParser.nextText());
                    }else if(name.equals("picture")){
                        currentCard.setPicture(xmlResourceParser.nextText());
                    }else if(name.equals("desc")){
                        currentCard.setDescr(xmlResourceParser.nextText());
                    }else if(name.equals("rarity")){
                        currentCard.setRarity(xmlResourceParser.nextText());
                    }else if(name.equals("trait")){
                        currentCard.setTrait(xmlResourceParser.nextText());
                    }else if(name.equals("attack")){
                        currentCard.setAttack(xmlResourceParser.nextText());
                    }else if(name.equals("health")){
                        currentCard.setHealth(xmlResourceParser.nextText());
                    }else if(name.equals("skill")){
                        // getAttributeValue(0) reads the first attribute. When the tag has none,
                        // the lookup fails and the catch turns that into an empty string, so the
                        // skill is stored by name alone.
                        String attribute = "";
                        try {
                            attribute =  xmlResourceParser.getAttributeValue(0);
                        }catch (Exception e){
                            attribute = "";
                        }

                        // A skill with a value attribute is stored as "name/value"
                        if(attribute.equals("")){
                            skillarray.add(xmlResourceParser.nextText());
                        }else{
                            String tempname = xmlResourceParser.nextText();
                            skillarray.add(tempname  + "/" + attribute);
                        }



                    }
                    break;
                case XmlResourceParser.END_TAG:
                    String name2 = xmlResourceParser.getName();
                    // At each card end tag the card is kept only if its id is one of the combo
                    // ids. Other cards are dropped together with their skills.
                    if(name2.equalsIgnoreCase("card") && currentCard != null){
                        if(ids.contains(currentCard.getId())){
                            currentCard.setSkills(skillarray);
                            cards.add(currentCard);
                        }

                    }
                    break;

            }
            eventType = xmlResourceParser.next();
        }

        return cards;

    }




    /**
     * Reads every combo and keeps those that use the fragment's card. It depends on the card field
     * being set, which onCreateView does before the adapter starts the task.
     */
    private ArrayList<NormalCombo> parseXmlCombo(XmlResourceParser xmlResourceParser)throws Exception{

        int eventType = xmlResourceParser.getEventType();

        ArrayList<NormalCombo> arrayList = null;

        NormalCombo currentCombo = null;

        while (eventType != XmlResourceParser.END_DOCUMENT){
            String name;
            switch (eventType){
                case XmlResourceParser.START_DOCUMENT:
                    arrayList = new ArrayList<NormalCombo>();
                    break;
                case XmlResourceParser.START_TAG:
                    name = xmlResourceParser.getName();
                    if(name.equals("combo")){
                        currentCombo = new NormalCombo();
                    }else if(name.equals("card_id")){
                        currentCombo.setId(xmlResourceParser.nextText());
                    }else if(name.equals("cards")){
                        // Both ingredient ids are read by position from the cards tag: attribute 0
                        // is the first card and attribute 1 the second.
                        currentCombo.setCardOneId(xmlResourceParser.getAttributeValue(0));
                        currentCombo.setCardTwoId(xmlResourceParser.getAttributeValue(1));
                    }
                    break;
                case XmlResourceParser.END_TAG:
                    String name2 = xmlResourceParser.getName();
                    if(name2.equalsIgnoreCase("combo") && currentCombo != null){
                        // A combo is kept if the card is either ingredient. For example, with card
                        // id 7, a combo of 7 and 15 qualifies, and so does one of 15 and 7.
                        if(currentCombo.getCardOneId().equals(card.getId()) || currentCombo.getCardTwoId().equals(card.getId())){
                            arrayList.add(currentCombo);
                        }

                    }
                    break;

            }
            eventType = xmlResourceParser.next();
        }

        return arrayList;
    }


    /**
     * An inner class, so its task can call the fragment's parse methods and reach progressBar and
     * mCallback.
     */
    public class CardRecipeAdapter extends RecyclerView.Adapter<CardRecipeAdapter.ViewHolder>{

        public ArrayList<NormalCombo> normalComboArrayList;

        public ArrayList<NormalCard> comboCardArrayList;

        Context context;

        NormalCard card;

        /**
         * Only finalWidth is initialised explicitly, and finalHeight takes the int default 0. All
         * rows share these values: the first row measured with a non-zero height sets both, and
         * later rows reuse that size.
         */
        int finalHeight, finalWidth = 0;

        public CardRecipeAdapter(Context context, NormalCard card){
            this.context = context;

            this.card = card;

            // Parsing starts as soon as the adapter is built. Until onPostExecute runs,
            // comboCardArrayList is null and getItemCount reports 0.
            AsynkClass asynkClass = new AsynkClass();
            asynkClass.execute();
        }


        public class ViewHolder extends RecyclerView.ViewHolder{
            private ImageView cardview;
            private ImageView cardquality;
            private TextView cardnametext;
            public ViewHolder(View itemView) {
                super(itemView);
                cardview = itemView.findViewById(R.id.combocard_imageview);
                cardquality = itemView.findViewById(R.id.combocardquality_imageview);
                cardnametext = itemView.findViewById(R.id.combocard_textView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout params on the row's XML root are not
            // applied.
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.combo_list,null);
            CardRecipeAdapter.ViewHolder viewHolder = new CardRecipeAdapter.ViewHolder(layoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CardRecipeAdapter.ViewHolder holder, final int position) {



                // Runs only once the task has filled comboCardArrayList, because getItemCount
                // returns 0 until then.
                holder.cardnametext.setText(comboCardArrayList.get(position).getName());

                final ImageView cardV = holder.cardview;
                ViewTreeObserver vto = cardV.getViewTreeObserver();
                // The image size is known only after layout, so loading waits for the first
                // pre-draw, when the view has been measured.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (finalHeight == 0) {
                            finalHeight = cardV.getMeasuredHeight();
                            finalWidth = cardV.getMeasuredWidth();
                        }
                        // Loads the file <picture>.png from the app's storage directory, resized
                        // to the shared size. Because it bypasses Picasso's memory cache, every
                        // bind reads the file again.
                        Picasso.with(context)
                                .load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()), comboCardArrayList.get(position).getPicture() + ".png"))
                                .resize(finalWidth, finalHeight)
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .into(cardV, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // A missing or unreadable file shows the pending_card
                                        // placeholder instead.
                                        cardV.setImageResource(R.drawable.pending_card);

                                    }

                                });

                        // The listener removes itself after one run, so the image loads once per
                        // bind and not on every frame.
                        cardV.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

                holder.cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the card at the position captured when the row was bound, and
                        // hands it to the host activity.
                        mCallback.onRecipCardPressed(comboCardArrayList.get(position));
                    }
                });



        }

        @Override
        public int getItemCount() {
            // Returns zero until the task assigns the list, so no rows are bound before parsing
            // ends.
            return comboCardArrayList==null ? 0:comboCardArrayList.size();
        }

        /**
         * Parses on a worker thread. onPostExecute then publishes the result on the main thread.
         */
        public class AsynkClass extends AsyncTask<Void,Void,Void>{


            @Override
            protected Void doInBackground(Void... voids) {
                // Any exception during parsing is swallowed. The lists keep whatever was assigned
                // before it failed, possibly null, and the grid then shows no rows.
                try{
                    // Both parsers are obtained through the activity, so the fragment must still
                    // be attached when the task runs.
                    XmlResourceParser comboParser = getActivity().getApplicationContext().getResources().getXml(R.xml.newcombo);
                    XmlResourceParser combocardparser = getActivity().getApplicationContext().getResources().getXml(R.xml.combocards);

                    // Order matters: the card parse needs the combo list to know which card ids to
                    // keep.
                    normalComboArrayList = parseXmlCombo(comboParser);


                    comboCardArrayList = parseXmlCombos(combocardparser,normalComboArrayList);
                    comboParser.close();
                    combocardparser.close();


                }catch (Exception e){
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The grid then asks getItemCount again and binds the parsed cards.
                CardRecipeAdapter.this.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Implemented by the host activity to receive the card tapped in the grid.
     */
    public interface Callback{
        void onRecipCardPressed(NormalCard card);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so the click handlers can use mCallback without a type check.
        if(!(context instanceof Callback)){
            throw new RuntimeException((context.toString() + " must implement onCallBack"));
        }

        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null;
    }
}
