/*
 * Checks rules that span several screens. Research matches pairs in either order, and each skill
 * filter starts from the whole show. A tap made while a filter runs lands on the card still shown,
 * and rotation returns to the combo grid. The download dialog handles a missing or changed storage
 * config, and reselecting the current section keeps its screen.
 */
package ua.lannotix.admin.throwdown;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ua.lannotix.admin.throwdown.Active.Util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Either name may come first; this pair fuses to Neon Grill with the epic rarity.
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
        // Applied right after another filter, the second still starts from the whole show: it
        // keeps Lucky Captain, which the first filter had removed.
        filter(activity, 9);
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Lucky Captain"), texts(grid, R.id.combocard_textView));

        drawer(activity, 4);
        // The normal card screen filters the same way.
        filter(activity, 14);
        grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Rusty Anchor"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void aCardTappedWhileTheFilterRunsOpensTheCardStillShown() {
        MainActivity activity = start();
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Arrays.asList("Captain at Sea", "Lucky Captain"), texts(grid, R.id.combocard_textView));
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the filter's work waits.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        filter(activity, 13);
        // Only the background part runs here; its result reaches the grid through the main looper,
        // which is not idled before the tap. The grid therefore still shows both cards, and the
        // tap at position 1 must open Lucky Captain, the card on screen, though the filtered data
        // holds one card.
        background.get(0).run();
        // Later tasks run at once again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tap(grid, 1, R.id.combocard_imageview);
        assertEquals("Lucky Captain", text(page(screen(activity)), R.id.cardName_comboStats));
    }

    @Test
    public void turningTheDeviceOnAnyScreenComesBackToTheComboCards() {
        MainActivity activity = start();
        // Rotation is tried on a card page, on its Combos tab, on search results and after each
        // listed drawer section; the screen expected at the end is the combo grid.
        tap(list(page(screen(activity)), R.id.listcombo_recycleView), 0, R.id.combocard_imageview);
        activity = rotate();
        tap(list(page(screen(activity)), R.id.listcombo_recycleView), 0, R.id.combocard_imageview);
        tab(activity, 2);
        activity = rotate();
        search(activity, "sea");
        activity = rotate();
        for (int section : new int[]{1, 3, 4, 5, 7}) {
            drawer(activity, section);
            activity = rotate();
        }
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Arrays.asList("Captain at Sea", "Lucky Captain"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void aMissingStorageConfigClosesTheDownloadDialog() {
        // The first storage config is removed before start, so the download has none to use.
        DatabaseReference first = FirebaseDatabase.getInstance().getReference().child("storage").child("1");
        first.setValue(null);
        try {
            start();
            answerYes();
            assertFalse(MainActivity.dialog.isShowing());
        } finally {
            first.child("apikey").setValue("local-key-one");
            first.child("applicationId").setValue("1:000000000001:android:local");
            first.child("databaseurl").setValue("https://first-local.invalid");
            first.child("storagebucket").setValue("gs://first");
        }
    }

    @Test
    public void aStorageConfigChangedAfterTheDownloadLeavesTheAppAsItIs() {
        MainActivity activity = start();
        answerYes();
        // A key change after the download must not start it again or reopen the dialog: the
        // picture count stays 21.
        FirebaseDatabase.getInstance().getReference().child("storage").child("2").child("apikey").setValue("local-key-renewed");
        idle();
        assertEquals(21, new File(Storage.getAbsolutePath(activity)).list().length);
        assertFalse(MainActivity.dialog.isShowing());
    }

    @Test
    public void choosingTheSectionShownKeepsItsScreen() {
        MainActivity activity = start();
        Fragment combo = screen(activity);
        drawer(activity, 2);
        // Choosing the section already shown keeps the same fragment instance rather than
        // replacing it.
        assertSame(combo, screen(activity));
    }
}
