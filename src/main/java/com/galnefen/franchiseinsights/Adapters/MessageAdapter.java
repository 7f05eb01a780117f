/*
 * Shows a chat thread in a list, one right_chat_bubble row per ChatBubble. Each row holds both a
 * right and a left bubble; the user's own messages fill the right one and hide the left, and other
 * messages do the reverse. Message content is parsed as HTML before it is shown, and the last row
 * fades in.
 */
package com.galnefen.franchiseinsights.Adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnefen.franchiseinsights.Objects.ChatBubble;
import com.galnefen.franchiseinsights.R;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<ChatBubble> {

    private Activity activity;
    private List<ChatBubble> messages;
    ViewHolder holder;


    /**
     * getView is overridden, so ArrayAdapter only keeps the list and answers getItem and getCount,
     * and textViewResourceId is not used to build rows here.
     */
    public MessageAdapter(Activity context, int textViewResourceId, List<ChatBubble> objects) {
        super(context, textViewResourceId, objects);
        this.activity = context;
        this.messages = objects;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row and a new ViewHolder are made on every call, and convertView is not read.
        // Passing the parent with attachToRoot false applies the row's layout_ attributes without
        // adding the row to the parent.
        View rowView = inflater.inflate(R.layout.right_chat_bubble, parent, false);
        // The holder field is replaced on each call; the same holder is also stored as the row's
        // tag.
        rowView.setTag(holder = new ViewHolder(rowView));
        ChatBubble message = getItem(position);

        Log.i("messages", "type=" + message.myMessage());

        if (message.myMessage()) {
            // From API 24 (N) fromHtml takes a flags argument, and FROM_HTML_MODE_COMPACT
            // separates block elements with single line breaks; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.rightMsg.setText(Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.rightMsg.setText(Html.fromHtml(message.getContent()));
            }

            // INVISIBLE hides the unused bubble but keeps its space in the layout, unlike GONE.
            holder.left.setVisibility(View.INVISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.leftMsg.setText(Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.leftMsg.setText(Html.fromHtml(message.getContent()));
            }

            holder.right.setVisibility(View.INVISIBLE);
        }


        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in2);

        // Only the last position passes this test; with 5 messages only position 4 gets the
        // fade_in2 animation.
        if (position >= messages.size()-1) {
            rowView.setAnimation(animation);
        }

        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        // Reports two view types, but every row is inflated from the same layout whatever its
        // type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows the parity of the position: positions 0 and 2 get type 0, positions 1
        // and 3 get type 1.
        return (position % 2 == 0) ? 0 : 1;
    }

    /**
     * Holds the two bubble containers and their text views, found once each time a row is
     * inflated.
     */
    private class ViewHolder {
        private TextView rightMsg;
        private TextView leftMsg;
        private LinearLayout right;
        private LinearLayout left;

        public ViewHolder(View v) {
            rightMsg = (TextView) v.findViewById(R.id.right_msg);
            leftMsg = (TextView) v.findViewById(R.id.left_msg);
            right = (LinearLayout) v.findViewById(R.id.right);
            left = (LinearLayout) v.findViewById(R.id.left);

        }
    }
}
