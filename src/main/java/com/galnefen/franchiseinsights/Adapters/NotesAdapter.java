/*
 * Binds a list of Notes to RecyclerView rows, showing each note's name and a converted date, and
 * turns a tap into a fragment change inside the hosting activity. Date conversion and the fragment
 * manager both come from casting the stored Context to MainActivity, so the adapter works only
 * when built with that activity. Placeholder entries are recognised by fixed strings: a date of
 * "No Notes" blanks the date line, and a name of "No Notes Available" changes what a tap does.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnefen.franchiseinsights.Fragments.NoteReadFragment;
import com.galnefen.franchiseinsights.Fragments.ProspectsProfileFragment;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.Notes;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.MyViewHolder> {

    /**
     * Caches the row's child views, found by id once per inflated row, so each bind reuses them;
     * noteView is the area that gets the click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, note;
        ImageView icon;
        RelativeLayout noteView;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            note = (TextView) view.findViewById(R.id.message);
            noteView = (RelativeLayout) view.findViewById(R.id.note);


        }
    }

    /**
     * Kept by reference, so the caller's later changes to the list appear in getItemCount and in
     * binding once the adapter is notified.
     */
    private List<Notes> values;
    /**
     * Must be a MainActivity, since binding and every click cast it.
     */
    private Context context;

    public NotesAdapter(Context context, List<Notes> values) {
        this.context = context;
        this.values = values;

    }

    public int getCount() {
        return values.size();
    }

    public Notes getItem(int position) {
        return values.get(position);
    }


    /**
     * Inflates a fresh list_item_note row without attaching it to a parent; RecyclerView attaches
     * it itself.
     */
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_note, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotesAdapter.MyViewHolder holder, final int position) {


        holder.name.setText(values.get(position).getName());

        // A date of exactly "No Notes" is shown as empty text instead of going through converTime;
        // setting empty text also clears a date left by a recycled row.
        if(!values.get(position).getDate().equals("No Notes")) {
            String date = values.get(position).getDate();
            String time = ((MainActivity) NotesAdapter.this.context).converTime(date);
            holder.note.setText(time);
        }else{
            holder.note.setText("");
        }


        // Rows named "No Notes Available" open the notes panel of the existing fragment tagged
        // "ProspectsProfileFragment", which must be in the fragment manager when tapped. All other
        // rows open NoteReadFragment for their own history id.
        if(!values.get(position).getName().equals("No Notes Available")) {

            holder.noteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads values.get(position) at tap time with the position captured at bind
                    // time, then replaces the content of fragment_container and adds the change to
                    // the back stack, so Back returns to this list.
                    FragmentManager fragmentManager = ((MainActivity) context).getFragmentManager();
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();

                    NoteReadFragment fragment = new NoteReadFragment();

                    Bundle args = new Bundle();
                    args.putString("historyID", values.get(position).getHistoryID());

                    fragment.setArguments(args);
                    transaction.setCustomAnimations(R.animator.slide_up, R.animator.slide_down);
                    transaction.replace(R.id.fragment_container, fragment, "NoteReadFragment");
                    transaction.addToBackStack("NoteReadFragment");

                    // commitAllowingStateLoss lets the change go through even after the activity
                    // has saved its state, though that change is then not restored.
                    transaction.commitAllowingStateLoss();


                }
            });
        }else{
            holder.noteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ProspectsProfileFragment f = (ProspectsProfileFragment) ((MainActivity) context).getFragmentManager().findFragmentByTag("ProspectsProfileFragment");

                    f.openNotes();


                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * The row's position serves as its id, so ids follow list order rather than the note itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
