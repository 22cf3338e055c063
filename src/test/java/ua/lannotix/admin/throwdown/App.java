package ua.lannotix.admin.throwdown;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ua.lannotix.admin.throwdown.Active.Util.Storage;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as a user would: starts it, taps the drawer, cards and dialog buttons, and
 * reads what the screens show. Background tasks run at once, so each step settles by idling.
 */
class App {
    private static ActivityController<MainActivity> controller;

    /**
     * Starts the app as a new process would, with the storage probe back at its first key.
     */
    static MainActivity start() {
        Storage.StorageCount = 2;
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Turns the device: the system rebuilds the activity and its fragments from the saved state.
     */
    static MainActivity rotate() {
        controller.recreate();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void drawer(MainActivity activity, int position) {
        activity.drawer.openDrawer();
        idle();
        activity.drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void answerYes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * The page a pager of the given screen shows now.
     */
    static Fragment page(Fragment screen) {
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * The text of the given view in each row of a list, in order.
     */
    static List<String> texts(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void tap(RecyclerView list, int position, int id) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static void tab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    static void filter(MainActivity activity, int skill) {
        ((Spinner) activity.toolbar.getMenu().findItem(R.id.spinner).getActionView()).setSelection(skill);
        idle();
    }

    /**
     * Submits a query in the toolbar search of the combo screen.
     */
    static void search(MainActivity activity, String query) {
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        idle();
    }

    /**
     * Types two card names on the research screen and taps the fuse button.
     */
    static void fuse(Fragment research, String first, String second) {
        ((EditText) research.getView().findViewById(R.id.cardOne_Research_autoCompleteTextView)).setText(first);
        ((EditText) research.getView().findViewById(R.id.cardTwo_Research_autoCompleteTextView)).setText(second);
        research.getView().findViewById(R.id.fuse_imageView).performClick();
        idle();
    }
}
