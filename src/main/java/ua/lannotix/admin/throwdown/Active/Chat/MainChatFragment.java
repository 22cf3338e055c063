/*
 * Shows the messages kept under the database's chat node in a plain list and appends typed ones
 * there. onCreateView hides the activity's tab strip, attaches a value listener that refills the
 * list from the whole node on each change, and wires the send button to push the field's text.
 * Sending never touches the list directly: the pushed value comes back through the same listener.
 */
package ua.lannotix.admin.throwdown.Active.Chat;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ua.lannotix.admin.throwdown.R;

/**
 * Lists the messages stored under the database's chat node, in order, and sends typed ones there.
 */
public class MainChatFragment extends Fragment {
    /**
     * Both fields are set again in onCreateView from the host activity, so a fragment the system
     * recreates without newInstance still has them.
     */
    Context context;
    TabLayout tabLayout;

    public MainChatFragment newInstance(Context context, TabLayout tabLayout) {
        MainChatFragment fragment = new MainChatFragment();
        fragment.context = context;
        fragment.tabLayout = tabLayout;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getActivity();
        tabLayout = getActivity().findViewById(R.id.tabs);
        tabLayout.setVisibility(View.GONE);
        final ArrayAdapter<String> messages = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.chat_messages)).setAdapter(messages);
        final DatabaseReference chat = FirebaseDatabase.getInstance().getReference().child("chat");
        // Stays attached, so every message sent from anywhere shows up.
        chat.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers the whole chat node, so the list is emptied first; without
                // this every update would repeat all earlier messages.
                messages.clear();
                // Children arrive in key order, and push keys sort by creation time, so messages
                // show oldest first.
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    messages.add(message.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        final EditText text = view.findViewById(R.id.chat_text);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString();
                // An empty field sends nothing and leaves the list as it is.
                if (!message.isEmpty()) {
                    chat.push().setValue(message);
                    text.setText("");
                }
            }
        });
        return view;
    }
}
