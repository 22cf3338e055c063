/*
 * Shows every recipe that produces one given card, with one list row per recipe: two ingredient
 * cards, the resulting card, and a rarity overlay on each. When the view is created, the adapter
 * starts a background task. That task reads the combo XML, keeps only combos whose result id
 * matches the shown card, then reads the card XML for just the ingredients those combos name. When
 * the task finishes, the list is refreshed and the progress bar is hidden. Tapping any card image
 * is passed to the host activity through the Callback interface, which the activity must implement
 * before the fragment attaches.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Model.NormalCombo;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.R;

/**
 * Hosts the recipe list. The displayed card is supplied through newInstance and read back in
 * onCreateView.
 */
public class ComboRecipeFragment extends Fragment {
    /**
     * The card whose recipes are listed; onCreateView overwrites it with the value returned by
     * ComboPageFragment.cardOf.
     */
    NormalCard card;
    /**
     * Visible while the XML is parsed; AsynkBack hides it once parsing ends, whether or not
     * parsing succeeded.
     */
    ProgressBar progressBar;

    /**
     * Set in onAttach from the host activity and cleared in onDetach; every card tap in the list
     * goes through it.
     */
    Callback mCallback;

    /**
     * Implemented by the host activity to receive the card whose image was tapped, whether an
     * ingredient or the result.
     */
    public interface Callback{
        void onRecipeComboPressed(NormalCard card);
    }


    /**
     * Instance method, so it needs an existing fragment to call it; the card is both set on the
     * field and handed to ComboPageFragment.putCard, which is where onCreateView reads it from.
     */
    public ComboRecipeFragment newInstance(NormalCard card){
        ComboRecipeFragment comboRecipeFragment = new ComboRecipeFragment();
        comboRecipeFragment.card = card;
        ComboPageFragment.putCard(comboRecipeFragment, card);
        return comboRecipeFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_combo_recipe,container,false);
        // Reads the card back from ComboPageFragment rather than trusting the field, so the value
        // stored by putCard is what the adapter receives.
        card = ComboPageFragment.cardOf(this);
        RecyclerView view = root.findViewById(R.id.RecipsRecycle);
        progressBar = root.findViewById(R.id.progressBarFragmentCombo);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts parsing as soon as it is constructed, so the list is empty until
        // AsynkBack finishes and calls notifyDataSetChanged.
        ComboRecipeAdapter adapter = new ComboRecipeAdapter(card,getActivity().getApplicationContext());
        // The scale-in wrapper animates rows as they appear; the real item logic stays in
        // ComboRecipeAdapter.
        view.setAdapter(new ScaleInAnimationAdapter(adapter));
        return root;
    }

    /**
     * Binds each combo to a row. Its two data fields stay null until the background parse assigns
     * them.
     */
    public class ComboRecipeAdapter extends RecyclerView.Adapter<ComboRecipeAdapter.ViewHolder>{
        /**
         * Ingredient cards keyed by id, holding only the cards named in normalComboArrayList.
         */
        public HashMap<String,NormalCard> normalCardHashMap;
        /**
         * Only the combos whose result id equals the shown card's id, in document order.
         */
        public ArrayList<NormalCombo> normalComboArrayList;
        NormalCard card;
        Context context;
        /**
         * Shared by all rows: the first row's measured image size is reused as the resize target
         * for every image in every later row.
         */
        int finalHeight;
        int finalWidth = 0;
        /**
         * Starting the task here ties data loading to adapter creation; each new adapter reparses
         * both XML files.
         */
        public ComboRecipeAdapter(NormalCard card,Context context){
            this.card = card;
            this.context=context;
            AsynkBack asynk = new AsynkBack();
            asynk.execute();
        }
        @Override
        public ComboRecipeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.combo_post_row,parent,false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The result card is always the fragment's card; only the two ingredients differ per
            // row.
            NormalCombo combo = normalComboArrayList.get(position);
            // Ingredients are looked up by the ids from the combo's cards tag.
            final NormalCard cardOne = normalCardHashMap.get(combo.getCardOneId());
            final NormalCard cardTwo = normalCardHashMap.get(combo.getCardTwoId());
            final ImageView cardone = holder.cardone,
                    cardtwo = holder.cardtwo,
                    cardonerare = holder.cardonerarity,
                    cardtworare = holder.cardtworarity,
                    cardres = holder.cardres,
                    cardresrare = holder.cardresrarity;
            holder.cardoneText.setText(cardOne.getName());
            holder.cardtwoText.setText(cardTwo.getName());
            holder.cardthreeText.setText(card.getName());
            // Each click listener captures its own final card, so a recycled holder forwards
            // whichever card it was last bound to.
            cardone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {mCallback.onRecipeComboPressed(cardOne);
                }
            });
            cardtwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {mCallback.onRecipeComboPressed(cardTwo);
                }
            });
            cardres.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {mCallback.onRecipeComboPressed(card);
                }
            });
            // Images are loaded before the first draw, when cardone already has a measured size,
            // so Picasso can resize to the real view dimensions.
            ViewTreeObserver vto = cardone.getViewTreeObserver();
                        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // Only the first measurement is kept; later rows skip it because
                                // finalHeight is no longer 0.
                                if(finalHeight == 0) {
                                    finalHeight = cardone.getMeasuredHeight();
                                    finalWidth = cardone.getMeasuredWidth();
                                }
                                // Card art comes from a PNG named after the card's picture field
                                // in the Storage directory. NO_STORE and NO_CACHE keep these
                                // bitmaps out of Picasso's memory cache.
                                Picasso.with(context).
                                        load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()), cardOne.getPicture() + ".png")).
                                        resize(finalWidth,finalHeight).
                                        memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE).
                                        into(cardone, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                // A missing or unreadable picture file shows the
                                                // pending_card drawable instead.
                                                cardone.setImageResource(R.drawable.pending_card);
                                            }
                                        });

                                // The overlay drawable comes from ResearchFragment.getIdofResource
                                // given the rarity name, so a rarity outside "1" to "4" passes
                                // null as that name.
                                Picasso.with(context).
                                        load(ResearchFragment.getIdofResource(getrarity(cardOne.getRarity()), R.drawable.class)).
                                        resize(finalWidth,finalHeight).
                                        into(cardonerare);

                                Picasso.with(context).
                                        load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()), cardTwo.getPicture() + ".png")).
                                        resize(finalWidth,finalHeight).
                                        memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE).
                                        into(cardtwo, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                cardtwo.setImageResource(R.drawable.pending_card);
                                            }
                                        });

                                Picasso.with(context).
                                        load(ResearchFragment.getIdofResource(getrarity(cardTwo.getRarity()), R.drawable.class)).
                                        resize(finalWidth,finalHeight).
                                        into(cardtworare);

                                Picasso.with(context).
                                        load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()), card.getPicture() + ".png")).
                                        resize(finalWidth,finalHeight).
                                        memoryPolicy(MemoryPolicy.NO_STORE,MemoryPolicy.NO_CACHE).
                                        into(cardres, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onError() {
                                                cardres.setImageResource(R.drawable.pending_card);
                                            }
                                        });

                                // The result's overlay is not read from the shown card;
                                // getresultRarity derives it from both ingredients.
                                Picasso.with(context).
                                        load(ResearchFragment.getIdofResource(getresultRarity(cardOne.getRarity(), cardTwo.getRarity()), R.drawable.class)).
                                        resize(finalWidth,finalHeight).
                                        into(cardresrare);

                                // The listener removes itself after one pass, so the seven loads
                                // run once per bind and not on every redraw.
                                cardone
                                        .getViewTreeObserver()
                                        .removeOnPreDrawListener(this);

                                // Returning true lets the current frame draw.
                                return true;
                            }
                        });
                    }


        @Override
        public int getItemCount() {
            // Reports zero rows until the background parse has set the list, and also when that
            // parse failed before assigning it.
            return normalComboArrayList == null ? 0 : normalComboArrayList.size();
        }


        /**
         * Caches the three image, rarity and name views per row; the "cardthree" ids hold the
         * result card.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView cardone, cardtwo, cardres, cardonerarity, cardtworarity, cardresrarity;
            TextView cardoneText, cardtwoText, cardthreeText;
            public ViewHolder(View itemView) {
                    super(itemView);
                    cardone = itemView.findViewById(R.id.cardone);
                    cardonerarity = itemView.findViewById(R.id.cardone_quality);
                    cardtwo = itemView.findViewById(R.id.cardtwo);
                    cardtworarity = itemView.findViewById(R.id.cardtwo_quality);
                    cardres = itemView.findViewById(R.id.cardthree);
                    cardresrarity = itemView.findViewById(R.id.cardthree_quality);
                    cardoneText = itemView.findViewById(R.id.cardonetextview);
                    cardtwoText = itemView.findViewById(R.id.cardtwotextView);
                    cardthreeText = itemView.findViewById(R.id.cardthreetextView);
                }
            }

        /**
         * Parses both XML resources off the main thread, then refreshes the adapter on the main
         * thread.
         */
        public class AsynkBack extends AsyncTask<Void,Void,Void>{

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    XmlResourceParser parser = getActivity().getApplicationContext().getResources().getXml(R.xml.newcombo);
                    XmlResourceParser newparser = getActivity().getApplicationContext().getResources().getXml(R.xml.normalcards);
                    // Combos must be parsed first, because parseXmlCards filters cards by the ids
                    // those combos reference.
                    normalComboArrayList = parseXmlCombo(parser);
                    normalCardHashMap = parseXmlCards(newparser, normalComboArrayList);
                    parser.close();
                    newparser.close();
                }catch (Exception e){

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after doInBackground, so the adapter picks up the newly
                // assigned list and map.
                notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
        }
        }
    /**
     * Builds a map from card id to card for the cards named in combos, in a single forward pass
     * over the event stream.
     */
    public static HashMap<String,NormalCard> parseXmlCards(XmlResourceParser xmlResourceParser,
                                                           ArrayList<NormalCombo> combos)throws Exception{
        NormalCard currentCard = null;
        HashMap<String,NormalCard> normalCardHashMap = null;
        int eventType = xmlResourceParser.getEventType();
        ArrayList<String> skillarray = null;
        // Distinct ingredient ids in order of first appearance; combos (A,B) and (B,C) give [A, B,
        // C].
        ArrayList<String> ids = new ArrayList<>();
        for(int i = 0;i < combos.size(); i++){
            if(!ids.contains(combos.get(i).getCardOneId())){
                ids.add(combos.get(i).getCardOneId());
            }
            if(!ids.contains(combos.get(i).getCardTwoId())){
                ids.add(combos.get(i).getCardTwoId());
            }
        }
        while(eventType != XmlResourceParser.END_DOCUMENT)
        {

            switch (eventType)
            {
                case XmlResourceParser.START_DOCUMENT:
                    // The map is created only on START_DOCUMENT, so a parser not positioned at the
                    // document start makes this method return null.
                    normalCardHashMap = new HashMap<>();
                    break;
                case XmlResourceParser.START_TAG:
                    String name = xmlResourceParser.getName();
                    if (name.equals("card"))
                    {
                        // Each card tag starts a new card and a new skill list; the child tags
                        // that follow fill in that current card.
                        currentCard = new NormalCard();
                        skillarray = new ArrayList<>();
                    }
                    else if (name.equals("id")) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() moves past it.
                        currentCard.setId(xmlResourceParser.nextText());
                    }
                    else if (name.equals("name")) {
                        currentCard.setName(xmlResourceParser.nextText());
                    }
                    else if (name.equals("picture")) {
                        currentCard.setPicture(xmlResourceParser.nextText());
                    }
                    else if (name.equals("desc")) {
                        currentCard.setDescr(xmlResourceParser.nextText());
                    }
                    else if (name.equals("rarity")) {
                        currentCard.setRarity(xmlResourceParser.nextText());
                    }
                    else if (name.equals("trait")) {
                        currentCard.setTrait(xmlResourceParser.nextText());
                    }
                    else if (name.equals("attack")) {
                        currentCard.setAttack(xmlResourceParser.nextText());
                    }
                    else if (name.equals("health")) {
                        currentCard.setHealth(xmlResourceParser.nextText());
                    }
                    else if (name.equals("skill")) {
                        // the third attribute is optional
                        String attr = null;
                        try {
                            // The parser may throw when the element has no attribute at index 2;
                            // the catch leaves attr null so the two-part form is used.
                            attr = xmlResourceParser.getAttributeValue(2);
                        }catch (Exception e){

                        }
                        if(attr != null){
                            // Skills are stored as attribute values joined by "/": attributes "x",
                            // "y", "z" become "x/y/z", and without a third attribute just "x/y".
                            skillarray.add(xmlResourceParser.getAttributeValue(0) + "/" + xmlResourceParser.getAttributeValue(1) + "/" + attr);
                        }
                        else{
                            skillarray.add(xmlResourceParser.getAttributeValue(0) + "/" + xmlResourceParser.getAttributeValue(1));
                        }
                    }
                    break;
                case XmlResourceParser.END_TAG:
                    // A card is kept only when its id is among the combo ingredients. A later card
                    // with the same id replaces the earlier one in the map.
                    if (xmlResourceParser.getName().equalsIgnoreCase("card")
                            && currentCard != null
                            && ids.contains(currentCard.getId()))
                    {
                        currentCard.setSkills(skillarray);
                        normalCardHashMap.put(currentCard.getId(), currentCard);
                    }
            }
            eventType = xmlResourceParser.next();
        }

        return normalCardHashMap;
    }
    /**
     * Instance method because it filters on the fragment's card; each combo's card_id is its
     * result and the cards tag holds the two ingredient ids.
     */
    private ArrayList<NormalCombo> parseXmlCombo(XmlResourceParser xmlResourceParser)
            throws Exception{
        NormalCombo currentCombo = null;
        ArrayList<NormalCombo> comboArrayList = null;
        int eventType = xmlResourceParser.getEventType();
        while(eventType != XmlResourceParser.END_DOCUMENT)
        {
            switch (eventType)
            {
                case XmlResourceParser.START_DOCUMENT:
                    comboArrayList = new ArrayList<NormalCombo>();
                    break;
                case XmlResourceParser.START_TAG:
                    String name = xmlResourceParser.getName();
                    if (name.equals("combo"))
                    {
                        // Each combo tag starts a new combo object that the following card_id and
                        // cards tags fill in.
                        currentCombo = new NormalCombo();
                    }
                    else if (name.equals("card_id")) {
                        currentCombo.setId(xmlResourceParser.nextText());
                    }
                    else if (name.equals("cards")) {
                            // Ingredient ids are read by attribute position, not by name, so
                            // attribute order in the XML matters.
                            currentCombo.setCardOneId(xmlResourceParser.getAttributeValue(0));
                            currentCombo.setCardTwoId(xmlResourceParser.getAttributeValue(1));
                    }
                    break;
                case XmlResourceParser.END_TAG:
                    // Combos producing any other card are discarded at their end tag.
                    if (xmlResourceParser.getName().equalsIgnoreCase("combo")
                            && currentCombo != null
                            && currentCombo.getId().equals(card.getId()))
                        comboArrayList.add(currentCombo);
            }
            eventType = xmlResourceParser.next();
        }
        return comboArrayList;
    }
    /**
     * Maps "1" to "4" onto the names common, rare, epic and legendary; any other string gives
     * null.
     */
    public static String getrarity(String rarity){
        return rarity.equals("1") ? "common" :
                rarity.equals("2") ? "rare" :
                        rarity.equals("3") ? "epic" :
                                rarity.equals("4") ? "legendary" :
                                        null;

    }
    // the result rarity is the average of both ingredients, rounded up
    public static String getresultRarity(String rarityOne, String raritytwo){
        // Non-numeric rarity text throws NumberFormatException here.
        int rarityOneValue = Integer.parseInt(rarityOne);
        int rarityTwoValue = Integer.parseInt(raritytwo);
        // Dividing by 2.0 keeps the fraction for ceil: "2" and "3" give 2.5, which becomes 3, or
        // "epic"; "4" and "4" give 4, or "legendary".
        int result  = (int) Math.ceil((rarityOneValue + rarityTwoValue)/2.0);
        return getrarity(String.valueOf(result));
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity does not implement Callback, since every card tap in the
        // list calls mCallback.
        if (!(context instanceof Callback)) {
            throw new RuntimeException(context.toString()
                    + " must implement onCallBack");
        }
            mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here means the activity is not held after detach.
        mCallback = null;
    }
}
