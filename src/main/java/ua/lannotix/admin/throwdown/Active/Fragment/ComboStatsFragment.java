/*
 * Shows one card's details: name, description, rarity and trait icons, a resized picture read from
 * local storage, a banner ad and up to three skills. onCreateView binds the views, defers the
 * picture load to the first pre-draw pass and starts a background task. That task parses the
 * skills XML resource into a map keyed by id, then builds the card's skill list from its
 * slash-separated skill strings; onPostExecute fills the skill slots on the UI thread. Drawable
 * ids are found by name through reflection, which throws when a name is absent.
 */
package ua.lannotix.admin.throwdown.Active.Fragment;

import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import ua.lannotix.admin.throwdown.Active.Model.CardSkill;
import ua.lannotix.admin.throwdown.Active.Model.NormalCard;
import ua.lannotix.admin.throwdown.Active.Util.Storage;
import ua.lannotix.admin.throwdown.R;

public class ComboStatsFragment extends Fragment{
    NormalCard card;
    ImageView cardImage;
    TextView cardName;
    TextView cardDesc;
    ImageView cardTrait;
    /**
     * Built in doInBackground and read in onPostExecute; its order follows the card's skill
     * strings.
     */
    ArrayList<CardSkill> cardSkillArray;
    /**
     * Maps each skill id from the XML to a freshly parsed CardSkill, so edits made to its entries
     * last only for one run.
     */
    HashMap<String,CardSkill> skillHashMap;
    private StorageReference mStorageRef;
    /**
     * Zero means not measured yet; once set, a later onCreateView on the same instance reuses the
     * old size instead of measuring again.
     */
    int finalHeight;
    int finalWidth  = 0;


    ImageView skillsOne;
    ImageView skillsTwo;
    ImageView skillsThree;


    TextView cardSkillOne;
    TextView cardSkillTwo;
    TextView cardSkillThree;

    TextView skillOneDesc;
    TextView skillTwoDesc;
    TextView skillThreeDesc;

    ImageView skillOneImage;
    ImageView skillTwoImage;
    ImageView skillThreeImage;
    ProgressBar progressBar;

    ImageView cardrarity;
    private AdView mAdView;

    /**
     * The card is also kept in the arguments, so onCreateView reads it back in a fragment the
     * system recreates.
     */
    public static ComboStatsFragment newInstance(NormalCard card){
        ComboStatsFragment fragment =new ComboStatsFragment();
        fragment.card=card;
        ComboPageFragment.putCard(fragment, card);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_combo_stats, container, false);
        // Read from the arguments so a fragment the system recreated, whose field is empty, still
        // has its card.
        card = ComboPageFragment.cardOf(this);
        progressBar = view.findViewById(R.id.progressBar_comboStat);
        mStorageRef = FirebaseStorage.getInstance().getReference();

        setupViews(view);

        // The picture is sized to the rarity image's measured size, not to cardImage's own.
        setImage(cardImage,cardrarity);

        cardName.setText(card.getName());
        cardDesc.setText(card.getDescr());

        mAdView = view.findViewById(R.id.adViewTwo);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if(card.getRarity()!=null){
            // The rarity passes through ResearchFragment.getrarity before the lookup; if no
            // drawable has the resulting name, getIdofResource throws.
            cardrarity.setImageResource(getIdofResource(ResearchFragment.getrarity(card.getRarity()),R.drawable.class));
        }

        // The literal strings "null" and "disguised" get no icon; any other trait must match a
        // drawable field name exactly.
        if(card.getTrait()!=null && !card.getTrait().equals("null") && !card.getTrait().equals("disguised")) {
            cardTrait.setImageResource(getIdofResource(card.getTrait(), R.drawable.class));
        }
        // The skill slots stay as laid out until this task's onPostExecute runs.
        BackgroundClass classb= new BackgroundClass();
        classb.execute();

        return view;

    }


    /**
     * Resizes the card picture to the measured size of measuredImage, which must already be laid
     * out, so the size is read in a pre-draw callback and not here.
     */
    private void setImage(final ImageView imageView, final ImageView measuredImage){

        ViewTreeObserver vto = measuredImage.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Measures only on the first call, keeping the stored size after that.
                if (finalHeight == 0) {
                    finalHeight = measuredImage.getMeasuredHeight();
                    finalWidth = measuredImage.getMeasuredWidth();
                }
                // The file is named by card.getPicture() plus ".png" under the storage path; with
                // NO_STORE and NO_CACHE it is decoded again on every load and never kept in
                // Picasso's memory cache.
                Picasso.with(getActivity().getApplicationContext())
                        .load(new File(Storage.getAbsolutePath(getActivity().getApplicationContext()), card.getPicture() + ".png"))
                        .resize(finalWidth, finalHeight)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).into(imageView,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                // A missing or unreadable file shows the pending placeholder; the
                                // progress bar is hidden on either outcome.
                                imageView.setImageResource(R.drawable.pending_card);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                // Remove it here unless you want to get this callback for EVERY
                // layout pass, which can get you into infinite loops if you ever
                // modify the layout from within this method.
                measuredImage.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void setupViews(View view) {
        cardImage = view.findViewById(R.id.card_comboStats);
        cardTrait = view.findViewById(R.id.cardtrait_combostats);
        cardName = view.findViewById(R.id.cardName_comboStats);
        cardDesc=view.findViewById(R.id.cardDesc_comboStats);

        cardSkillOne=view.findViewById(R.id.firstName_comboStats);
        cardSkillTwo=view.findViewById(R.id.secondName_comboStats);
        cardSkillThree=view.findViewById(R.id.thirdName_comboStats);

        skillOneImage=view.findViewById(R.id.firsticon_combostats);
        skillTwoImage=view.findViewById(R.id.secondicon_combostats);
        skillThreeImage=view.findViewById(R.id.thirdicon_combostats);

        skillOneDesc=view.findViewById(R.id.firstDesc_comboStats);
        skillTwoDesc=view.findViewById(R.id.secondDesc_comboStats);
        skillThreeDesc=view.findViewById(R.id.thirdDesc_comboStats);

        skillsOne=view.findViewById(R.id.firsts_combostats);
        skillsTwo=view.findViewById(R.id.seconds_combostats);
        skillsThree=view.findViewById(R.id.thirds_combostats);

        cardrarity=view.findViewById(R.id.cardrarity_comboStats);
    }

    /**
     * Fills one slot from cardSkillArray at index i. "{x}" always becomes "1"; "{y}" becomes the
     * type's display name for typed skills and is removed otherwise. For example, desc "Deal {x}
     * to {y}" with type "2" shows "Deal 1 to American Dad". Only typed skills set the marker to
     * skill_s.
     */
    private void setcomboskills(int i, TextView skillName, ImageView skillIcon, TextView skillDesc, ImageView skillMarker) {
        skillName.setText(cardSkillArray.get(i).getName());
        skillIcon.setImageResource(getIdofResource(cardSkillArray.get(i).getIcon(),R.drawable.class));
        if(cardSkillArray.get(i).getType()!=null){
            String desc = cardSkillArray.get(i).getDesc();
            String newDesc = desc.replace("{y}",getNamebyType(cardSkillArray.get(i).getType())).replace("{x}","1");
            skillDesc.setText(newDesc);
            skillMarker.setImageResource(R.drawable.skill_s);
        }
        else {
            skillDesc.setText(cardSkillArray.get(i).getDesc().replace("{y}","").replace("{x}","1"));
        }
    }

    /**
     * Maps "1" to "5" to display names; any other string is returned unchanged, so an unknown type
     * shows as its raw text.
     */
    private String getNamebyType(String type) {
        if(type.equals("1")){
            type="Family Guy";
        }
        else if(type.equals("2")){
            type="American Dad";
        }
        else if(type.equals("3")){
            type="Bob's Burgers";
        }
        else if(type.equals("4")){
            type="King of the Hill";
        }
        else if(type.equals("5")){
            type="Futurama";
        }
        return type;
    }

    class BackgroundClass extends AsyncTask <Void, Void, Void> {



        @Override
        protected Void doInBackground(Void... voids) {
            // A fresh list each run, so a repeated run does not add to the old entries.
            cardSkillArray =new ArrayList<CardSkill>();
            // The user may have left the page before this task ran; there is nothing to show then.
            if (getActivity() == null) {
                return null;
            }
            XmlResourceParser  parser = getActivity().getApplicationContext().getResources().getXml(R.xml.skills);
            try {
                // A parse failure is ignored here, leaving skillHashMap as it was before.
                skillHashMap = parseXmlSkills(parser);
            } catch (Exception e) {
            }
            parser.close();
            // On a card with an attack each entry is "name/value" with an optional "/type";
            // otherwise it is "name" with an optional "/type". For "Shield/3/2" on a card with an
            // attack, the name is Shield, the value is 3 and the type is 2. On a card without one,
            // "Shield/2" gives type 2.
            for(int i=0;i<card.getSkills().size();i++){
                String skillnamemain = card.getSkills().get(i);
                String skillname = skillnamemain.split("/")[0];
                String skillvalue=null;
                String skilltype = null;
                if(card.getAttack()!=null){
                    // Unlike the type, a missing value part is not caught here.
                    skillvalue = skillnamemain.split("/")[1];
                    try{
                         skilltype = skillnamemain.split("/")[2];

                    }
                    catch (Exception e){}

                }
                else {
                    try{
                        skilltype = skillnamemain.split("/")[1];

                    }
                    catch (Exception e){}
                }

                // The part before the first slash must match an id from the XML.
                CardSkill skill =   skillHashMap.get(skillname);
                if(skilltype!=null){
                    skill.setType(skilltype);
                }
                if(skillvalue!=null){
                    // The value is appended to the displayed name, so a skill named "Shield" with
                    // value 3 shows as "Shield 3".
                    skill.setName(skill.getName()+" "+skillvalue);
                }
                 cardSkillArray.add(skill);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Only the first three skills are shown; any extra skills are ignored, and slots
            // without a skill keep their layout contents.
            for (int i=0;i<cardSkillArray.size();i++) {
                if (i == 0) {
                    setcomboskills(0, cardSkillOne, skillOneImage, skillOneDesc,skillsOne);
                }
                else if (i == 1) {
                    setcomboskills(1, cardSkillTwo, skillTwoImage, skillTwoDesc,skillsTwo);
                }

               else if (i == 2) {
                    setcomboskills(2, cardSkillThree, skillThreeImage, skillThreeDesc,skillsThree);
                }

            }


        }
    }

    /**
     * Each skillType start tag begins a new CardSkill, and the text of its id, name, icon and desc
     * children fills it in. The closing skillType tag stores the skill under its id, so a later
     * duplicate id replaces an earlier one. The map is created only on START_DOCUMENT, so the
     * parser must still be at the start of the document when it is passed in.
     */
    public static HashMap<String,CardSkill> parseXmlSkills(XmlResourceParser parser) throws Exception {

        HashMap<String,CardSkill> hashMap = null;
        int eventType = parser.getEventType();
        CardSkill currentSkill = null;

        while(eventType != XmlPullParser.END_DOCUMENT){
            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    hashMap = new HashMap<String,CardSkill>();
                    break;

                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equals("skillType")) {

                        currentSkill = new CardSkill();
                    } else if (name.equals("id")) {

                        // An id, name, icon or desc tag that appears before any skillType has no
                        // current skill to fill.
                        currentSkill.setId(parser.nextText());
                    } else if (name.equals("name")) {

                        currentSkill.setName(parser.nextText());
                    } else if (name.equals("icon")) {

                        currentSkill.setIcon(parser.nextText());
                    } else if (name.equals("desc")) {

                        currentSkill.setDesc(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String end=parser.getName();
                    // The end tag is matched ignoring case, while the start tag must match
                    // exactly.
                    if(end.equalsIgnoreCase("skillType")&&currentSkill!=null){
                        hashMap.put(currentSkill.getId(),currentSkill);
                    }
                    break;

            }
            eventType=parser.next();

        }

        return hashMap;
    }

    /**
     * Reads the int field named resourceName from class c, such as R.drawable. A missing field, or
     * one that is not an int, becomes a RuntimeException naming both the resource and the class.
     */
    public static int getIdofResource(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            // For a static field, getInt ignores its object argument.
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }
}
