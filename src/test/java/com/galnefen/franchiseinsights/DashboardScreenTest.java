package com.galnefen.franchiseinsights;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What a user does on the dashboard's screens: tap, wait for the screen on top, read its rows. */
public abstract class DashboardScreenTest extends AppTest {
    /** Taps a view and lets what it starts run. */
    static void tap(View view) {
        view.performClick();
        waitFor(() -> true);
    }

    /** The screen with this tag once it is on top with its view. */
    static Fragment screen(MainActivity main, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = main.getFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed() && found[0].getView() != null);
        answersArrive();
        return found[0];
    }

    /** Taps a dashboard button and returns the list of the screen it opens once it has rows. */
    static RecyclerView openList(MainActivity main, int button, String tag, int list) {
        tap(main.findViewById(button));
        return rows(screen(main, tag).getView(), list);
    }

    /** A list once its adapter is set and its rows are laid out. */
    static RecyclerView rows(View root, int id) {
        RecyclerView list = root.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /** A list's row at a position, scrolled into sight. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (holds(item(list, i), text)) {
                return item(list, i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Whether a view or one of its children shows this text. */
    static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title of the dialog shown last, once one is shown. */
    static String dialogTitle() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getTitle().toString();
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The next activity the app started, past the location permission requests. */
    static Intent started(MainActivity main) {
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
        }
        return next;
    }

    /** A view of the stand-in server's state (GET /stub/...). */
    static String stub(String path) throws Exception {
        URL url = new URL(new URL(System.getProperty("franchiseinsights.api")), "/stub/" + path);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
