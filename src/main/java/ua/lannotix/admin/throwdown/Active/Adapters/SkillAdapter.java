/*
 * Feeds a RecyclerView with a fixed catalogue of skills, each row showing a name, a description
 * and an icon. The constructor builds the whole list at once from string and drawable resources
 * through the given Context, so that Context must be usable when the adapter is made.
 * onBindViewHolder reads entries by position and getItemCount reports the list size. Any outside
 * change to the public list needs a notify call before the view shows it.
 */
package ua.lannotix.admin.throwdown.Active.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ua.lannotix.admin.throwdown.Active.Model.Skills;
import ua.lannotix.admin.throwdown.R;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.ViewHolder>{
    /**
     * Backing list in display order: row i shows arrayList.get(i). It is public, so other code can
     * read or change it directly.
     */
    public ArrayList<Skills> arrayList ;
    /**
     * Used only to reach resources while the list is built. Rows are inflated from the parent's
     * context instead.
     */
    Context context;

    public SkillAdapter(Context context){
        this.context = context;
        arrayList = new ArrayList<>();
        // The list is filled here, so the adapter already reports 19 rows before it is attached.
        // Calling createArrayListofSkills again later appends all 19 a second time, because it
        // adds without clearing.
        createArrayListofSkills();
    }

    /**
     * Caches the three child views of one skill_post_row so that binding does not search the view
     * tree each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name, info;
        ImageView image;

        public ViewHolder(View view){
            super(view);
            name = view.findViewById(R.id.name_SkilltextView);
            info = view.findViewById(R.id.Description_SkilltextView);
            image = view.findViewById(R.id.imgae_SkillimageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.skill_post_row,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Skills skill = arrayList.get(position);
        holder.name.setText(skill.getName());
        holder.info.setText(skill.getDescription());
        // Each Skills already carries a decoded Bitmap, so binding does no decoding. The icons
        // stay in memory for as long as the list holds them.
        holder.image.setImageBitmap(skill.getImage());

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Builds one Skills per skill from a name string, a description string and an icon that
     * BitmapFactory decodes from a drawable. All nineteen decodes run on the calling thread while
     * the adapter is being constructed.
     */
    public void createArrayListofSkills(){
        Skills crazed = new Skills(context.getResources().getString(R.string.crazed), context.getResources().getString(R.string.crazedinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skillicon) );
        Skills cripple = new Skills(context.getResources().getString(R.string.cripple), context.getResources().getString(R.string.crippleinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_cripple) );
        Skills crippleAll = new Skills(context.getResources().getString(R.string.crippleAll), context.getResources().getString(R.string.crippleAllinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_crippleall) );
        Skills cheer = new Skills(context.getResources().getString(R.string.cheer), context.getResources().getString(R.string.cheerinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_cheer) );
        Skills cheerAll = new Skills(context.getResources().getString(R.string.cheerAll), context.getResources().getString(R.string.cheerAllinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_cheerall) );
        Skills bomb = new Skills(context.getResources().getString(R.string.bomb), context.getResources().getString(R.string.bombinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_bomb) );
        Skills boost = new Skills(context.getResources().getString(R.string.boost), context.getResources().getString(R.string.boostinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_boost) );
        Skills heal = new Skills(context.getResources().getString(R.string.heal), context.getResources().getString(R.string.healinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_heal) );
        Skills healall = new Skills(context.getResources().getString(R.string.healall), context.getResources().getString(R.string.heallallinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_healall) );
        Skills gas = new Skills(context.getResources().getString(R.string.gas), context.getResources().getString(R.string.gasinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_fart) );
        Skills motivate = new Skills(context.getResources().getString(R.string.motivate), context.getResources().getString(R.string.motivateinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_inspire) );
        Skills leech = new Skills(context.getResources().getString(R.string.leech), context.getResources().getString(R.string.leechinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_leech) );
        Skills jab = new Skills(context.getResources().getString(R.string.jab), context.getResources().getString(R.string.jabinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_jab) );
        Skills shield = new Skills(context.getResources().getString(R.string.shield), context.getResources().getString(R.string.shieldinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_shield) );
        Skills shieldall = new Skills(context.getResources().getString(R.string.shieldall), context.getResources().getString(R.string.shieldallinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_shieldall) );
        Skills punch = new Skills(context.getResources().getString(R.string.punch), context.getResources().getString(R.string.punchinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_punch) );
        Skills sturdy = new Skills(context.getResources().getString(R.string.sturdy), context.getResources().getString(R.string.sturdyinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_sturdy) );
        Skills payback = new Skills(context.getResources().getString(R.string.payback), context.getResources().getString(R.string.paybackinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_payback) );
        Skills recover = new Skills(context.getResources().getString(R.string.recover), context.getResources().getString(R.string.recoverinfo), BitmapFactory.decodeResource(context.getResources(), R.drawable.skill_recover) );



        // Insertion order is display order. jab is created among the others above but appended
        // last, after recover, so it is the final row at position 18.
        arrayList.add(crazed);
        arrayList.add(cripple);
        arrayList.add(crippleAll);
        arrayList.add(cheer);
        arrayList.add(cheerAll);
        arrayList.add(bomb);
        arrayList.add(boost);
        arrayList.add(heal);
        arrayList.add(healall);
        arrayList.add(gas);
        arrayList.add(motivate);
        arrayList.add(leech);

        arrayList.add(shield);
        arrayList.add(shieldall);
        arrayList.add(punch);
        arrayList.add(sturdy);
        arrayList.add(payback);
        arrayList.add(recover);
        arrayList.add(jab);
    }
}
