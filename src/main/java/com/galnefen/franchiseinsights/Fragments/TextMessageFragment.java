/*
 * Shows the text-message conversation with one prospect and lets the user send new texts to them.
 * onCreateView reads the account, prospect and phone values from the fragment arguments and wires
 * the send and close buttons. It then loads the thread once and polls getMessages every three
 * seconds through a Handler, until the handler's callbacks are removed on close or detach.
 * sendMessage and getMessages both call OutletsClass with the host's session id: a success status
 * updates the screen, session_expired hands off to the host, and any other status shows a blocking
 * error dialog. The host activity must be MainActivity and must implement
 * OnFragmentInteractionListener.
 */
package com.galnefen.franchiseinsights.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.franchiseinsights.Adapters.MessageAdapter;
import com.galnefen.franchiseinsights.Classes.OutletsClass;
import com.galnefen.franchiseinsights.MainActivity;
import com.galnefen.franchiseinsights.Objects.ChatBubble;
import com.galnefen.franchiseinsights.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageFragment extends Fragment {
    ListView messageList;
    /**
     * Argument keys used only by newInstance and onCreate; the conversation values that
     * onCreateView needs come under other keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    MessageAdapter messageAdapter;
    /**
     * Backing list given to messageAdapter; getMessages fills it and then refreshes the adapter.
     */
    private List<ChatBubble> ChatBubbles;

    /**
     * Drives the polling loop; it is created in onCreateView and its callbacks are cleared by the
     * close button and by onDetach.
     */
    Handler handler;
    /**
     * Banner shown while the server reports isUserRescinded as true.
     */
    RelativeLayout stopText;
    String userAccountID,prospectPhone,formatted_phone,prospectName,prospectID;
    private OnFragmentInteractionListener mListener;
    private ArrayAdapter<ChatBubble> adapter;
    /**
     * Checked before each poll; when true the running poll neither fetches nor reposts itself,
     * which ends the loop.
     */
    Boolean cancel = false;
    /**
     * Message count from the last successful fetch; starting at 0 means the first fetch with any
     * messages fills the list.
     */
    int lastCount = 0;
    public TextMessageFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the two values under ARG_PARAM1 and ARG_PARAM2. A caller opening a conversation must
     * still add userAccountID, prospectPhone, formatted_phone, name and prospectID to the
     * arguments bundle.
     */
    public static TextMessageFragment newInstance(String param1, String param2) {
        TextMessageFragment fragment = new TextMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_text_message, container, false);
        RelativeLayout headerMenu = (RelativeLayout) rootView.findViewById(R.id.header);
        headerMenu.setBackgroundColor(((MainActivity) getActivity()).headerColor);
        // getArguments() must be non-null here; a missing key leaves its field null, and that null
        // goes straight into the OutletsClass requests.
        userAccountID = getArguments().getString("userAccountID");
        prospectPhone = getArguments().getString("prospectPhone");
        formatted_phone = getArguments().getString("formatted_phone");
        prospectName = getArguments().getString("name");
        prospectID = getArguments().getString("prospectID");
        Log.i("test","pPhone="+prospectPhone);
        TextView closeButton = (TextView)rootView.findViewById(R.id.closeBtn);
        TextView messageText = (TextView)rootView.findViewById(R.id.messageText);
        ImageView sendButton = (ImageView) rootView.findViewById(R.id.sendBtn);
        messageList = (ListView)rootView.findViewById(R.id.messageList);
        TextView nameText = (TextView)rootView.findViewById(R.id.nameText);
        stopText = (RelativeLayout)rootView.findViewById(R.id.stopText);
        // The send button background is chosen by exact string match on the host's currentSiteID,
        // so only the exact string "6,7" picks the third drawable, while "6" or "7" alone gets the
        // default.
        if(((MainActivity)getActivity()).currentSiteID.equals("4")){
            sendButton.setBackground(getActivity().getDrawable(R.drawable.button_text_fg));
        }
        else if(((MainActivity)getActivity()).currentSiteID.equals("5")){
            sendButton.setBackground(getActivity().getDrawable(R.drawable.button_text_fo));
        }
        else if (((MainActivity)getActivity()).currentSiteID.equals("6,7")){

            sendButton.setBackground(getActivity().getDrawable(R.drawable.button_text_fcom));
        }
        else{
            sendButton.setBackground(getActivity().getDrawable(R.drawable.button_text));
        }
        nameText.setText(prospectName);
        // The adapter is built on this same list instance, so getMessages can add to ChatBubbles
        // and then notify the adapter.
        ChatBubbles = new ArrayList<ChatBubble>();
        messageAdapter = new MessageAdapter(getActivity(), R.layout.left_chat_bubble, ChatBubbles);
        messageList.setAdapter(messageAdapter);
        //SEND MESSAGE

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newMessage = messageText.getText().toString();
                Log.i("test","newMessage="+newMessage);

                // Only a completely empty field is rejected; a message made of spaces is sent as
                // is.
                if(!newMessage.equals("")){
                    sendMessage(newMessage);
                    // The field is cleared as soon as the request starts, before the server
                    // answers, so the typed text is not kept if the send fails.
                    messageText.setText("");
                }

                else{
                    Toast.makeText(getActivity(), "Please enter a message before sending.", Toast.LENGTH_LONG).show();
                }
                HashMap<String, Object> context = new HashMap<String, Object>();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the polling loop before leaving, so no further fetches are posted for the
                // closed screen.
                handler.removeCallbacksAndMessages(null);
                getFragmentManager().popBackStack();
            }
        });
        // Fetches once right away, so the thread appears without waiting for the first
        // three-second tick.
        getMessages();
        handler = new Handler();
        final int delay = 3000; //milliseconds

        // The runnable reposts itself with this, so each poll schedules the next one 3000 ms
        // later; a screen opened at t=0 fetches at 0, 3 s, 6 s and so on.
        handler.postDelayed(new Runnable(){
            public void run(){

                if(!cancel){
                    getMessages();
                    handler.postDelayed(this, delay);
                }

            }
        }, delay);
        // Records the page view: the page name goes to the host's Logger and, with eVar26 and
        // eVar27, to fragmentSiteCat, all built from the host's prefix.
        HashMap<String, Object> context = new HashMap<String, Object>();
        ((MainActivity)getActivity()).Logger("Page="+((MainActivity)getActivity()).prefix+"  Text Message");
        context.put("eVar26", ((MainActivity)getActivity()).prefix+" Text Message");
        context.put("eVar27", " Text Message");
        ((MainActivity)getActivity()).fragmentSiteCat(((MainActivity)getActivity()).prefix+" Text Message",context);
        return rootView;
    }

    public void sendMessage(String body){
        // Sends body from the host's twilioNum to prospectPhone. Only the status field of the
        // answer decides the outcome, and a null result or unreadable JSON changes nothing on
        // screen.
        OutletsClass.sendText(getActivity(), ((MainActivity) getActivity()).sessionId, userAccountID, prospectPhone, ((MainActivity) getActivity()).twilioNum,body,prospectID, new OutletsClass.outletssCallback() {
            @Override
            public void perform(Boolean isSuccess, JSONObject result) {
                // The screen may have been closed before the answer arrived.
                if(getActivity() == null) return;
                if(result != null){

                    try{
                        String resultStatus = result.getString("status");
                        if (resultStatus.equals("success")){
                            JSONObject jsonResult = new JSONObject();
                            jsonResult = result;
                            // On success the whole thread is fetched again, so the sent text shows
                            // up from the server's list instead of being added locally.
                            if(jsonResult.getString("status").equals("success")){
                                getMessages();
                            }
                        }
                        else if(resultStatus.equals("session_expired")){
                            ((MainActivity)getActivity()).SessionExpired();
                        }
                        else{
                            // A status other than success or session_expired shows a
                            // non-cancelable dialog whose OK button only dismisses it.
                            new android.app.AlertDialog.Builder(getActivity())
                                    .setTitle("An Error Occurred")
                                    .setMessage("An error occurred. We have been notified.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    public void getMessages(){
        // Fetches the whole thread for prospectID; the host's isLoading flag is raised while the
        // answer is handled and lowered on each status branch.
        OutletsClass.getTexts(getActivity(), ((MainActivity) getActivity()).sessionId,userAccountID,prospectID, new OutletsClass.outletssCallback() {
            @Override
            public void perform(Boolean isSuccess, JSONObject result) {
                // The screen may have been closed before the answer arrived.
                if(getActivity() == null) return;
                ((MainActivity)getActivity()).isLoading = true;
                if(result != null){

                    try{
                        Log.i("getMessages","result="+result.toString());
                        String resultStatus = result.getString("status");
                        if (resultStatus.equals("success")){
                            JSONObject jsonResult = new JSONObject();
                            jsonResult = result;
                            // getBoolean and getJSONArray throw JSONException when their key is
                            // missing, which skips the rest of this update and leaves the list as
                            // it was.
                            Boolean isUserRescinded = jsonResult.getBoolean("isUserRescinded");
                            Log.i("Test","isUserRescinded="+isUserRescinded);
                            JSONArray messagesArray = jsonResult.getJSONArray("messages");
                            // The banner follows the flag on every successful poll, even when no
                            // new messages arrived.
                            if(isUserRescinded){
                                stopText.setVisibility(View.VISIBLE);
                            }
                            else{
                                stopText.setVisibility(View.GONE);
                            }
                            Log.i("test","lastCount="+lastCount+"/messagesArray.length()="+messagesArray.length());
                            // The list is rebuilt only when the server returns more messages than
                            // last time. For example, lastCount 5 with 7 messages rebuilds all 7
                            // bubbles, while a repeat of 7 leaves the list untouched.
                            if(lastCount < messagesArray.length()){

                                // The list is cleared and rebuilt rather than appended to, so the
                                // bubbles always follow the server's order.
                                messageAdapter.clear();
                                for(int i = 0; i<messagesArray.length();i++){
                                    JSONObject explrObject = messagesArray.getJSONObject(i);
                                    String body = explrObject.getString("twilio_message");
                                    String type = explrObject.getString("twilio_message_type_id");
                                    Log.i("messages","type="+type+"/"+body);
                                    ChatBubble chatBubble;
                                    // Message type id "0" gets the false bubble flag; any other
                                    // id, including unknown ones, gets true.
                                    if(type.equals("0")){
                                        chatBubble = new ChatBubble(body, false);
                                    }
                                    else{
                                        chatBubble = new ChatBubble(body, true);
                                    }
                                    ChatBubbles.add(chatBubble);
                                    messageAdapter.notifyDataSetChanged();
                                }
                                // Selects the newest message: with 7 messages this is index 6.
                                messageList.setSelection(messagesArray.length() - 1);
                            }
                            // Updated even when the count drops, so after 7 and then 6 messages,
                            // the next answer with 7 rebuilds the list again.
                            lastCount = messagesArray.length();
                            ((MainActivity)getActivity()).isLoading = false;
                        }
                        else if(resultStatus.equals("session_expired")){
                            Log.i("getMessages","resultStatus="+resultStatus);
                            ((MainActivity)getActivity()).SessionExpired();
                            ((MainActivity)getActivity()).isLoading = false;
                        }
                        else{
                            Log.i("getMessages","resultStatus="+resultStatus);
                            new android.app.AlertDialog.Builder(getActivity())
                                    .setTitle("An Error Occurred")
                                    .setMessage("An error occurred. We have been notified.")
                                    .setCancelable(false)
                                    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();
                            ((MainActivity)getActivity()).isLoading = false;
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Forwards uri to the host only while a listener is attached, between onAttach and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener interface fails at once with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removes any pending poll, so the loop cannot outlive the fragment.
        handler.removeCallbacksAndMessages(null);
    }
    /**
     * Contract the host activity must implement for onAttach to succeed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
