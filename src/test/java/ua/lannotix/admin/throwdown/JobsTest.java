/*
 * Walks the app's main user paths end to end under Robolectric through the App helpers. These
 * cover the first-run download offer, the combo grid with its skill filter and search, and a
 * card's page and its tabs. They also cover research fusing, the skills, cards, chat and about
 * sections, and the back-button order. Each test starts a fresh activity, and the expected names
 * and counts come from the card, skill and chat data the app loads. Drawer positions pick sections
 * by index, and the filter takes a spinner position.
 */
package ua.lannotix.admin.throwdown;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import ua.lannotix.admin.throwdown.Active.Chat.MainChatFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.AboutFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ComboMainFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ComboPageFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ListComboFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.NormalCardMainFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.ResearchFragment;
import ua.lannotix.admin.throwdown.Active.Fragment.Skill_Fragment;
import ua.lannotix.admin.throwdown.Active.Util.Storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.lannotix.admin.throwdown.App.*;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    @Test
    public void startShowsTheComboCardsOfTheFirstShow() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Five tabs, one per show, with the first show selected; the drawer holds eight entries.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Family Guy", tabs.getTabAt(0).getText());
        assertTrue(screen(activity) instanceof ComboMainFragment);
        assertEquals(8, activity.drawer.getRecyclerView().getAdapter().getItemCount());
        // page picks the child fragment whose user-visible hint is set, which is the tab in front.
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Arrays.asList("Captain at Sea", "Lucky Captain"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void firstStartYesDownloadsEveryPictureThroughTheSecondStorage() {
        MainActivity activity = start();
        answerYes();
        String[] pictures = new File(Storage.getAbsolutePath(activity)).list();
        // The names are sorted because File.list gives no order; the first name then pins how
        // downloaded pictures are named.
        Arrays.sort(pictures);
        assertEquals(21, pictures.length);
        assertEquals("card_101.png", pictures[0]);
        assertFalse(MainActivity.dialog.isShowing());
        // The saved flag turns false after the download; the default true makes a missing value
        // fail the check.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean(MainActivity.SAVED_BOOL, true));
    }

    @Test
    public void firstStartNoAsksAgainOnTheNextStart() {
        start();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Clears the answered dialog so getLatestDialog can only return one shown by the second
        // start.
        ShadowDialog.reset();
        MainActivity activity = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Answering No downloads nothing.
        assertEquals(0, new File(Storage.getAbsolutePath(activity)).list().length);
    }

    @Test
    public void skillFilterNarrowsTheComboGridAndSkillsBringsAllBack() {
        MainActivity activity = start();
        // Filtering keeps only matching cards on the visible page; position 0 returns the whole
        // show.
        filter(activity, 13);
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Captain at Sea"), texts(grid, R.id.combocard_textView));
        filter(activity, 0);
        assertEquals(Arrays.asList("Captain at Sea", "Lucky Captain"), texts(grid, R.id.combocard_textView));
        // The second show's tab shows its own single combo card.
        tab(activity, 1);
        grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        assertEquals(Collections.singletonList("Clerk Undercover"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void searchListsComboCardsByPartOfTheirName() {
        MainActivity activity = start();
        // The query matches by part of a name regardless of case, and opens a separate list
        // screen.
        search(activity, "SEA");
        assertTrue(screen(activity) instanceof ListComboFragment);
        assertEquals(Collections.singletonList("Captain at Sea"), texts(list(screen(activity), R.id.listcombo_recycleView), R.id.combocard_textView));
        // Back leaves the result screen, so the next search starts from the combo screen.
        activity.onBackPressed();
        idle();
        search(activity, "dragon");
        // A query with no match gives an empty list rather than no screen.
        assertEquals(0, list(screen(activity), R.id.listcombo_recycleView).getAdapter().getItemCount());
    }

    @Test
    public void cardPageShowsStatsRecipesAndCombos() {
        MainActivity activity = start();
        // Tapping the image of the first card opens its page on the Stats tab.
        tap(list(page(screen(activity)), R.id.listcombo_recycleView), 0, R.id.combocard_imageview);
        Fragment stats = page(screen(activity));
        assertEquals("Captain at Sea", text(stats, R.id.cardName_comboStats));
        assertEquals("The captain finally sets sail.", text(stats, R.id.cardDesc_comboStats));
        assertEquals("Jab 3", text(stats, R.id.firstName_comboStats));
        assertEquals("Deals 1 extra damage to the opposing  card in front.", text(stats, R.id.firstDesc_comboStats));
        assertEquals("Shield 2", text(stats, R.id.secondName_comboStats));

        tab(activity, 1);
        RecyclerView recipes = list(page(screen(activity)), R.id.RecipsRecycle);
        assertEquals(Collections.singletonList("Harbor Captain"), texts(recipes, R.id.cardonetextview));
        assertEquals(Collections.singletonList("Rusty Anchor"), texts(recipes, R.id.cardtwotextView));
        // Tapping the first card of a recipe replaces the page with that card's page, starting
        // again on Stats.
        tap(recipes, 0, R.id.cardone);

        stats = page(screen(activity));
        assertEquals("Harbor Captain", text(stats, R.id.cardName_comboStats));
        assertEquals("Jab 2", text(stats, R.id.firstName_comboStats));
        assertEquals("Deals 1 extra damage to the opposing Family Guy card in front.", text(stats, R.id.firstDesc_comboStats));
        tab(activity, 2);
        RecyclerView combos = list(page(screen(activity)), R.id.listcombo_recycleView);
        // The Combos tab of a normal card lists every combo it goes into.
        assertEquals(Arrays.asList("Captain at Sea", "Lucky Captain"), texts(combos, R.id.combocard_textView));
    }

    @Test
    public void researchFusesTwoNamedCards() {
        MainActivity activity = start();
        drawer(activity, 1);
        Fragment research = screen(activity);
        assertTrue(research instanceof ResearchFragment);
        // An empty name stops the fuse with a toast, as does a pair that makes no combo.
        fuse(research, "Harbor Captain", "");
        assertEquals("Select cards first", ShadowToast.getTextOfLatestToast());
        fuse(research, "Rusty Anchor", "Lucky Mug");
        assertEquals("No combo for this cards", ShadowToast.getTextOfLatestToast());
        fuse(research, "Harbor Captain", "Rusty Anchor");
        ImageView rarity = research.getView().findViewById(R.id.cardResultRarity_researchImageView);
        // A pair that fuses shows the combo's rarity, checked by the drawable resource it was made
        // from.
        assertEquals(R.drawable.rare, shadowOf(rarity.getDrawable()).getCreatedFromResId());
        // Tapping the result opens the combo's card page.
        research.getView().findViewById(R.id.cardresult_researchImageView).performClick();
        idle();
        assertTrue(screen(activity) instanceof ComboPageFragment);
        assertEquals("Captain at Sea", text(page(screen(activity)), R.id.cardName_comboStats));
    }

    @Test
    public void skillsListsNineteenSkills() {
        MainActivity activity = start();
        drawer(activity, 3);
        assertTrue(screen(activity) instanceof Skill_Fragment);
        RecyclerView skills = list(screen(activity), R.id.itemsRecyclerView);
        // Each read lays the list out tall enough that every row has a view holder.
        assertEquals(19, texts(skills, R.id.name_SkilltextView).size());
        assertEquals("Crazed", texts(skills, R.id.name_SkilltextView).get(0));
        assertEquals("Gains attack each time it is hit.", texts(skills, R.id.Description_SkilltextView).get(0));
        assertEquals("Shield All", texts(skills, R.id.name_SkilltextView).get(13));
        assertEquals("Blocks part of the next attack on every friendly card.", texts(skills, R.id.Description_SkilltextView).get(13));
    }

    @Test
    public void cardsShowsTheNormalCardsOfAShow() {
        MainActivity activity = start();
        drawer(activity, 4);
        assertTrue(screen(activity) instanceof NormalCardMainFragment);
        RecyclerView grid = list(page(screen(activity)), R.id.listcombo_recycleView);
        // The normal card screen reuses the combo grid's layout and ids.
        assertEquals(Arrays.asList("Harbor Captain", "Rusty Anchor", "Lucky Mug"), texts(grid, R.id.combocard_textView));
    }

    @Test
    public void chatListsStoredMessagesAndSendsTypedOnes() {
        MainActivity activity = start();
        drawer(activity, 5);
        assertTrue(screen(activity) instanceof MainChatFragment);
        ListView messages = screen(activity).getView().findViewById(R.id.chat_messages);
        // The stored count is read rather than fixed, since sent messages stay in the database;
        // the new message is expected at that index, right after them.
        int stored = messages.getAdapter().getCount();
        assertTrue(stored >= 2);
        assertEquals("Hi all, which combo makes Captain at Sea?", messages.getAdapter().getItem(0));
        EditText text = screen(activity).getView().findViewById(R.id.chat_text);
        View send = screen(activity).getView().findViewById(R.id.chat_send);
        // Sending with an empty field adds nothing.
        send.performClick();
        idle();
        assertEquals(stored, messages.getAdapter().getCount());
        text.setText("Fuse them in research");
        send.performClick();
        idle();
        assertEquals("", text.getText().toString());
        assertEquals("Fuse them in research", messages.getAdapter().getItem(stored));
        // Leaving the chat and coming back builds a new screen, which reloads the sent message
        // from the database.
        drawer(activity, 1);
        drawer(activity, 5);
        messages = screen(activity).getView().findViewById(R.id.chat_messages);
        assertEquals("Fuse them in research", messages.getAdapter().getItem(stored));
    }

    @Test
    public void aboutOpens() {
        MainActivity activity = start();
        drawer(activity, 7);
        assertTrue(screen(activity) instanceof AboutFragment);
        // About hides the shared tab strip.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenLeavesThePageThenAsksBeforeExit() {
        MainActivity activity = start();
        // Reset so that answerYes later answers the exit dialog, not the first-run download
        // dialog.
        ShadowDialog.reset();
        activity.drawer.openDrawer();
        idle();
        // With the drawer open, back only closes it.
        activity.onBackPressed();
        idle();
        assertFalse(activity.drawer.isDrawerOpen());
        tap(list(page(screen(activity)), R.id.listcombo_recycleView), 1, R.id.combocard_imageview);
        assertTrue(screen(activity) instanceof ComboPageFragment);
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof ComboMainFragment);
        assertFalse(activity.isFinishing());
        // From the combo screen, back asks before leaving; the activity finishes only after Yes.
        activity.onBackPressed();
        idle();
        answerYes();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void diagnosticFindsEveryComboCard() throws Exception {
        // logCombosWithoutCards writes under the Nocards tag, so no entries there means every
        // combo found its cards.
        start().logCombosWithoutCards();
        assertTrue(ShadowLog.getLogsForTag("Nocards").isEmpty());
    }
}
