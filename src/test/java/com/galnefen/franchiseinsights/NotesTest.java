/*
 * Covers adding and reading notes on a prospect's profile, using ProspectScreens' helpers to sign
 * in, open a prospect's menu or profile and find views on the top screen. notesTab() opens the
 * profile's notes tab and waits until every adapter item has a laid-out row, so getChildCount
 * matches the list. A saved note adds a row, a blank one does not, and a prospect without notes
 * shows one placeholder row.
 */
package com.galnefen.franchiseinsights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.NoteReadFragment;
import com.galnefen.franchiseinsights.Fragments.NotesFragment;

import org.junit.Test;

/** Adding a note to a prospect and reading one. */
public class NotesTest extends ProspectScreens {
    /** The profile's notes tab, once its rows are laid out. */
    RecyclerView notesTab() {
        find(R.id.notesBtn).performClick();
        RecyclerView list = (RecyclerView) find(R.id.notesList);
        // Waits until the list is shown and has a laid-out row for every adapter item.
        waitFor(() -> shown(list) && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    View note(RecyclerView list, int i) {
        return list.getChildAt(i).findViewById(R.id.note);
    }

    String name(RecyclerView list, int i) {
        return ((TextView) note(list, i).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void savedNoteIsListedOnTheProfileAndReadsBack() {
        signedIn();
        assertTrue(menu("2001", R.id.noteBtn) instanceof NotesFragment);
        assertEquals("Olivia Bennett", text(R.id.nameText));
        type(R.id.noteText, "Call back Tuesday about financing.");
        find(R.id.saveBtn).performClick();

        loaded();
        RecyclerView notes = notesTab();
        // Two rows: the new note plus the one note 2001 already has, the single row the blank-note
        // test still finds.
        assertEquals(2, notes.getChildCount());
        // Tapping a note opens NoteReadFragment, whose text must equal what was saved and whose
        // date is filled.
        assertTrue(tap(note(notes, 0)) instanceof NoteReadFragment);
        waitFor(() -> text(R.id.noteText).equals("Call back Tuesday about financing."));
        assertFalse(text(R.id.dateText).isEmpty());
    }

    @Test
    public void blankNoteShowsErrorAndIsNotSaved() {
        signedIn();
        menu("2001", R.id.noteBtn);
        type(R.id.noteText, "   ");
        find(R.id.saveBtn).performClick();
        // Spaces alone count as blank: a "Note Error" dialog appears and the notes screen stays on
        // top.
        assertEquals("Note Error", title(dialog()));
        ok(dialog());
        assertTrue(top() instanceof NotesFragment);

        answersArrive();
        find(R.id.closeBtn).performClick();
        loaded();
        assertEquals(1, notesTab().getChildCount());
    }

    @Test
    public void profileWithoutNotesOffersToAddOne() {
        signedIn();
        profile("2002");
        RecyclerView notes = notesTab();
        // Prospect 2002 has no notes, so its one row is a placeholder whose tap opens
        // NotesFragment for Marcus Hill.
        assertEquals(1, notes.getChildCount());
        assertEquals("No Notes Available", name(notes, 0));
        assertTrue(tap(note(notes, 0)) instanceof NotesFragment);
        assertEquals("Marcus Hill", text(R.id.nameText));
    }
}
