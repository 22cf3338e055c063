package ua.lannotix.admin.throwdown;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static ua.lannotix.admin.throwdown.App.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void aComboIsFoundWhicheverCardIsNamedFirstAndItsRarityIsTheRoundedUpAverage() {
        MainActivity activity = start();
        drawer(activity, 1);
        Fragment research = screen(activity);
        fuse(research, "Neon Sign", "Grill Cook");
        ImageView rarity = research.getView().findViewById(R.id.cardResultRarity_researchImageView);
        assertEquals(R.drawable.epic, shadowOf(rarity.getDrawable()).getCreatedFromResId());
        research.getView().findViewById(R.id.cardresult_researchImageView).performClick();
        idle();
        assertEquals("Neon Grill", text(page(screen(activity)), R.id.cardName_comboStats));
    }

    @Test
    public void eachSkillFilterStartsFromTheWholeShowInBothCardFormats() {
        MainActivity activity = start();
        filter(activity, 13);
        filter(activity, 9);
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Lucky Captain"), texts(grid, R.id.combocard_textView));

        drawer(activity, 4);
        filter(activity, 14);
        grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Rusty Anchor"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void choosingTheSectionShownKeepsItsScreen() {
        MainActivity activity = start();
        Fragment combo = screen(activity);
        drawer(activity, 2);
        assertSame(combo, screen(activity));
    }
}
