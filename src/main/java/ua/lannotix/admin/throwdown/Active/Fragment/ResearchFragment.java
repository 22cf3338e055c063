/*
 * Lets the user pick two cards by name and shows the card their combination yields, with its
 * picture and rarity. An AsyncTask parses three XML resources into maps of cards by id, cards by
 * name and combo result cards by id, plus a list of id pairs. Only once that finishes are the name
 * lists and text watchers attached. Each watcher shows the typed card's image and rarity. The fuse
 * button maps both names to ids, finds a matching pair in the combo list and shows the card stored
 * under that pair's id. Tapping the result hands it to the host through Callback, which the host
 * must implement.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Model.NormalCombo;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.R;

public class ResearchFragment extends Fragment implements View.OnClickListener{

    private AdView mAdView;
    TabLayout tabLayout;
    AutoCompleteTextView firstTextView,secondTextView;
    /**
     * The three rarity views show drawables whose names match the strings from getrarity, looked
     * up through getIdofResource.
     */
    ImageView first,second,fuse,resultImage, firstRarity,secondRarity,resultRarityImage;
    ProgressBar mProgressBar,progressBarOne,progressBarTwo;
    /**
     * hashMap holds the cards keyed by id, namehash holds the same cards keyed by name, and
     * hashOfComboCards holds the result cards keyed by the id that a combo entry points to.
     */
    public HashMap<String,NormalCard> hashMap,namehash,hashOfComboCards;
    public ArrayList<NormalCombo> arraylistofcombos;
    /**
     * Static, so every instance shares them. They are measured once from the first rarity image
     * and used as the resize target for every picture that setImage loads.
     */
    public static int finalHeight,finalWidth=0;
    /**
     * The tab layout is passed through a field, not through arguments. onCreateView looks it up
     * again in the host before hiding it, so a fragment the system recreates has it too.
     */
    public ResearchFragment newInstance(TabLayout tabLayout)
    {
        ResearchFragment researchFragment =new ResearchFragment();
        researchFragment.tabLayout = tabLayout;
        return researchFragment;
    }
    Callback mCallback;

    /**
     * The host receives the result card when the user taps the result image.
     */
    public interface Callback {
        void onComboResultPressed(NormalCard currentCombo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_research, container, false);
        tabLayout = getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);
        firstTextView = rootView.findViewById(R.id.cardOne_Research_autoCompleteTextView);
        secondTextView = rootView.findViewById(R.id.cardTwo_Research_autoCompleteTextView);
        first = rootView.findViewById(R.id.cardOne_Research_ImageView);
        second = rootView.findViewById(R.id.cardTwo_Research_ImageView);
        firstRarity=rootView.findViewById(R.id.cardOneRarity_researchImageView);
        secondRarity=rootView.findViewById(R.id.cardTwoRarity_researchImageView);
        resultRarityImage=rootView.findViewById(R.id.cardResultRarity_researchImageView);
        mProgressBar=rootView.findViewById(R.id.research_progressBar);
        progressBarOne=rootView.findViewById(R.id.progressBar_cardOne);
        progressBarTwo=rootView.findViewById(R.id.progressBar_cardtwo);

        fuse = rootView.findViewById(R.id.fuse_imageView);
        resultImage = rootView.findViewById(R.id.cardresult_researchImageView);
        fuse.setOnClickListener(this);
        mProgressBar.setVisibility(View.VISIBLE);
        MyAsynkTask myAsynkTask = new MyAsynkTask();
        myAsynkTask.execute();
        mStorageRef = FirebaseStorage.getInstance().getReference();
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        final ImageView imageView = firstRarity;
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        // Measures the rarity image just before its first draw, when its size is known. It keeps
        // an earlier value if one is set, removes itself so it runs only once, and returns true so
        // the draw goes ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(finalHeight==0){
                finalHeight = imageView.getMeasuredHeight();
                finalWidth = imageView.getMeasuredWidth();}
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        try {
            // A name that is not in namehash gives null here, so the getId call throws and the
            // catch block shows the "Select cards first" toast.
            String idOne = namehash.get(firstTextView.getText().toString()).getId();
            String idTwo = namehash.get(secondTextView.getText().toString()).getId();
            String rarityOne = namehash.get(firstTextView.getText().toString()).getRarity();
            String raritytwo = namehash.get(secondTextView.getText().toString()).getRarity();
            // The resulting rarity is the rounded-up mean of the two rarities, so a card of rarity
            // 2 and a card of rarity 3 give ceil(2.5) = 3, which is "epic".
            String resultrarity = getresultRarity(rarityOne,raritytwo);
            String resultid = getResultId(idOne, idTwo);
            final NormalCard card = hashOfComboCards.get(resultid);
             resultRarityImage.setImageResource(getIdofResource(resultrarity,R.drawable.class));
            // throws when there is no combo for the selected pair
            card.getName();
            mProgressBar.setVisibility(View.VISIBLE);
            setImage(card,resultImage,mProgressBar);
            resultImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // card is captured in the listener, so the callback always receives the last
                    // result that loaded.
                    mCallback.onComboResultPressed(card);
                }
            });

        }catch (Exception e){
            // Picks the toast by looking for the failing method name in the exception's text. Any
            // other failure, such as a rarity outside 1 to 4, only logs the error and resets the
            // rarity image.
            if (e.toString().contains(".getId()"))
                Toast.makeText(getActivity().getApplicationContext(), "Select cards first", Toast.LENGTH_SHORT).show();
            else if (e.toString().contains(".getName()"))
            Toast.makeText(getActivity().getApplicationContext(), "No combo for this cards", Toast.LENGTH_SHORT).show();
            Log.d("Excepltion", e.toString());
            resultRarityImage.setImageResource(R.drawable.default_back);

        }

    }

    /**
     * Both rarities must be numeric strings. With rarities 1 and 4 the mean is 2.5, which rounds
     * up to 3 and gives "epic".
     */
    private String getresultRarity(String rarityOne, String raritytwo) {
        int a = Integer.parseInt(rarityOne);
        int b = Integer.parseInt(raritytwo);
        int result = (int) Math.ceil((double)(a+b)/2);
        return getrarity(String.valueOf(result));

    }

    /**
     * Matches the pair in either order and returns the first combo found. For example, a combo
     * stored as (5, 9) also matches the picks 9 and 5 through the else branch. It returns null
     * when nothing matches, and hashOfComboCards.get(null) then gives no card.
     */
    private String getResultId(String idOne, String idTwo) {
       String result = null;
        for (int i=0;i<arraylistofcombos.size();i++){
            if(arraylistofcombos.get(i).getCardOneId().equals(idOne)){
                if(arraylistofcombos.get(i).getCardTwoId().equals(idTwo)){
                    result =arraylistofcombos.get(i).getId();
                    break;
                }
            }
            else if (arraylistofcombos.get(i).getCardTwoId().equals(idOne)){
                if(arraylistofcombos.get(i).getCardOneId().equals(idTwo)){
                    result =arraylistofcombos.get(i).getId();
                    break;
                }
            }
        }

        return result;
    }




    /**
     * Parses the three card and combo XML resources off the UI thread. The maps are nulled first,
     * so a failed parse leaves them null and offers no names. If one parse throws, the later ones
     * are skipped.
     */
    class MyAsynkTask extends AsyncTask<Void,Void, ArrayList<String>>
    {

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // The fields are cleared before parsing, so a parse that throws leaves them null and
            // not holding older data.
            hashMap=null;arraylistofcombos=null;hashOfComboCards=null;
            XmlResourceParser xpp=null;
            XmlResourceParser xppCombo=null;
            XmlResourceParser comboCardspp = null;
            if(getActivity()!=null) {
                 xpp = getActivity().getApplicationContext().getResources().getXml(R.xml.normalcards);
                 xppCombo = getActivity().getApplicationContext().getResources().getXml(R.xml.newcombo);
                 comboCardspp = getActivity().getApplicationContext().getResources().getXml(R.xml.combocards);
            }
            try {
                hashMap = parseXML(xpp,"card");
                arraylistofcombos=parseXmlCombos(xppCombo);
                hashOfComboCards =parseXML(comboCardspp,"combo");

            }catch (Exception e){
                System.out.println(e);
                // Without the cards there are no names to offer.
                return new ArrayList<>();
            }finally {
                // The three parsers are created together, so checking only xpp is enough to know
                // whether any of them needs closing.
                if (xpp != null) {
                    xpp.close();
                    xppCombo.close();
                    comboCardspp.close();
                }
            }
             // If duplicate names exist, only one card stays in namehash, but both names still
             // appear in the list.
             namehash = setnamehash(hashMap);
            ArrayList<String> stringofNames = getNameString(hashMap);
            return stringofNames;

        }

        @Override
        protected void onPostExecute(ArrayList<String> s) {
            if(getActivity()!=null) {
                firstTextView.setAdapter(new ArrayAdapter<String>(getActivity(),android.R.layout.simple_dropdown_item_1line,s));
                secondTextView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, s));
            }
            // The watchers are added only after loading ends, so no lookup in namehash happens
            // before the parse has run.
            firstTextView.addTextChangedListener(new addListenerOnTextChange(firstTextView,first,firstRarity,progressBarOne));
            secondTextView.addTextChangedListener(new addListenerOnTextChange(secondTextView,second,secondRarity,progressBarTwo));
           mProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * The document's START_DOCUMENT event creates the list. A fresh parser reports that event
     * first, so the list exists before any combo is added. The parser must therefore not have been
     * advanced.
     */
    public static ArrayList<NormalCombo> parseXmlCombos(XmlResourceParser xpp) throws Exception {

        ArrayList<NormalCombo> combos = null;
        NormalCombo currentCombo=null;
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    combos = new ArrayList<>();
                    break;

                case XmlPullParser.START_TAG:
                    String startTag = xpp.getName();
                    if (startTag.equals("combo")) {
                        currentCombo= new NormalCombo();
                    } else if (startTag.equals("card_id")) {
                        // card_id holds the id of the result card in hashOfComboCards. The first
                        // and second attributes of cards hold the two input card ids.
                        currentCombo.setId(xpp.nextText());
                    } else if (startTag.equals("cards")){
                        currentCombo.setCardOneId(xpp.getAttributeValue(0));
                        currentCombo.setCardTwoId(xpp.getAttributeValue(1));
                    }

                    break;

                case XmlPullParser.END_TAG:
                    String tag = xpp.getName();
                    // A combo is added only when its end tag arrives, after its child elements
                    // have filled it in.
                    if (tag.equalsIgnoreCase("combo") && currentCombo != null)
                        combos.add(currentCombo);
                    break;
                default:
                    break;

            }
            eventType = xpp.next();
        }

        return combos;

    }

    /**
     * Re-keys the id map by card name for lookups of typed text. If two cards share a name, the
     * one met last in HashMap order wins.
     */
    private HashMap<String,NormalCard> setnamehash(HashMap<String, NormalCard> map){
       HashMap<String,NormalCard> newhashmap = new HashMap<>();
        for (Map.Entry<String, NormalCard> entry : map.entrySet()) {
            newhashmap.put(entry.getValue().getName(),entry.getValue());
        }
        return newhashmap;
    }

    /**
     * Builds a map of cards keyed by id. Both the card file and the combo-card file must wrap each
     * entry in a card element, because only that tag starts and ends an entry. Entries with the
     * same id replace earlier ones.
     */
    public static HashMap<String,NormalCard> parseXML(
            XmlResourceParser xpp, String title) throws Exception {

        HashMap<String,NormalCard> items=null;
        NormalCard currentCard=null;
        int eventType = xpp.getEventType();
        ArrayList<String> skillarray = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    items = new HashMap<>();
                    break;

                case XmlPullParser.START_TAG:
                    String startTag = xpp.getName();
                    if (startTag.equals("card")) {
                        currentCard= new NormalCard();
                        skillarray =new ArrayList<String>();

                    } else if (startTag.equals("id")) {
                        currentCard.setId(xpp.nextText());
                    } else if (startTag.equals("name")){
                        currentCard.setName(xpp.nextText());
                    } else if (startTag.equals("picture")){
                        currentCard.setPicture(xpp.nextText());
                    } else if (startTag.equals("desc")){
                        currentCard.setDescr(xpp.nextText());
                    } else if (startTag.equals("rarity")){
                        currentCard.setRarity(xpp.nextText());
                    }else if (startTag.equals("trait")){
                        currentCard.setTrait(xpp.nextText());
                    }else if (startTag.equals("attack")){
                        currentCard.setAttack(xpp.nextText());
                    }else if (startTag.equals("health")){
                        currentCard.setHealth(xpp.nextText());
                    }
                    else if (startTag.equals("skill")){
                        // In the card file the skill comes from the element's first attribute. In
                        // the combo file it comes from the element's text, with the attribute
                        // added after a slash when one exists. For example, text Fire with
                        // attribute 2 gives "Fire/2".
                        if(title.equals("card")){
                            skillarray.add(xpp.getAttributeValue(0));
                        }else if(title.equals("combo")){
                            String attribute = "";
                            try{
                                // getAttributeValue throws when the element has no attributes. The
                                // empty catch keeps attribute as the empty string, so only the
                                // text is stored.
                                attribute = xpp.getAttributeValue(0);
                            }catch (Exception e){}
                            if(attribute.equals(""))
                                skillarray.add(xpp.nextText());
                            else{
                                String tempname= xpp.nextText();
                                skillarray.add(tempname+"/"+attribute);
                            }



                        }


                    }


                    break;

                case XmlPullParser.END_TAG:
                    String tag = xpp.getName();


                    if (tag.equalsIgnoreCase("card") && currentCard != null)
                    {

                        currentCard.setSkills(skillarray);

                        items.put(currentCard.getId(),currentCard);
                    }
                    break;
                default:
                    break;

            }
            eventType = xpp.next();
        }

        return items;

    }

    /**
     * The names come out in HashMap iteration order, so the dropdown order is unspecified.
     */
    private ArrayList<String> getNameString (HashMap<String,NormalCard> map){
        ArrayList<String> names = new ArrayList<>();
        for (Map.Entry<String, NormalCard> entry : map.entrySet()) {
           names.add(entry.getValue().getName());

        }
        return names;
    }
    private void  setImage(NormalCard normalCard, final ImageView currentimageView, final ProgressBar progressBar){


        // The picture is read as a PNG file from the app storage directory returned by Storage.
        // The memory policy keeps the bitmap out of Picasso's memory cache. The progress bar is
        // hidden on both success and error.
        Picasso.with(getActivity().getApplicationContext()).load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()),normalCard.getPicture()+".png"))
                .resize(finalWidth,finalHeight)
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                .into(currentimageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        currentimageView.setImageResource(R.drawable.pending_card);
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /**
     * The returned names double as drawable resource names for getIdofResource. Any value other
     * than "1" to "4" gives null.
     */
    public static String getrarity(String rarity){

        if(rarity.equals("1")){
            return "common";
        }else if(rarity.equals("2")){
            return "rare";
        }else if(rarity.equals("3")){
            return "epic";
        }else if(rarity.equals("4")){
            return "legendary";
        }else{
            return null;
        }
    }


    /**
     * Runs on every edit. Only an exact name match shows an image. Any other text fails the
     * lookup, and the catch resets the picture and the rarity image.
     */
    public class addListenerOnTextChange implements TextWatcher{
        AutoCompleteTextView mEdittextview;
        ImageView imageView,rarityImageView;
        ProgressBar progressBar;

        public addListenerOnTextChange(AutoCompleteTextView view, ImageView imag,ImageView rarityImageView, ProgressBar progressBar){
            mEdittextview=view;
            imageView=imag;
            this.rarityImageView=rarityImageView;
            this.progressBar=progressBar;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String name=mEdittextview.getText().toString();
            try {
                NormalCard card = namehash.get(name);
                 String cardRarity = getrarity(card.getRarity());
                 rarityImageView.setImageResource(getIdofResource(cardRarity,R.drawable.class));
                progressBar.setVisibility(View.VISIBLE);
                setImage(card,imageView,progressBar);
            }catch (Exception e){
                rarityImageView.setImageResource(R.drawable.default_back);
                imageView.setImageResource(R.drawable.none);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callback, otherwise attaching fails at once. onDetach clears the
        // reference again.
        if (context instanceof Callback)
            mCallback = (Callback) context;
        else
            throw new RuntimeException(context.toString() + " must implement onCallBack");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Reads the static int field of that name from a generated R class by reflection. For a static
     * field the object argument to getInt is ignored. A null or unknown name is wrapped in a
     * RuntimeException.
     */
    public static int getIdofResource(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);

            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    private StorageReference mStorageRef;
    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears both picks and their images. The result image and the result rarity
        // image set by the fuse button are left as they are.
        firstTextView.setText("");
        secondTextView.setText("");
        first.setImageResource(R.drawable.none);
        second.setImageResource(R.drawable.none);
        progressBarOne.setVisibility(View.GONE);
        progressBarTwo.setVisibility(View.GONE);

    }
}
