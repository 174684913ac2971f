/*
 * Shows the stored notification log as a vertical list of cards and rebuilds it whenever a local
 * "Msg" broadcast arrives. onCreateView sets up the list from Data.read() through CardAdapter and
 * registers the receiver. When this app's package lacks notification listener access, it also
 * shows a dialog that can open the system settings screen. The receiver registered in onCreateView
 * must stay paired with onDestroyView, which unregisters it before the view goes away.
 */
package ralveno.notificationlog.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.UiThread;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Set;

import ralveno.notificationlog.R;
import ralveno.notificationlog.dao.Data;
import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.utils.CardAdapter;

/**
 * Fragment for notifications tab
 */

public class NotiFrag extends PreferenceFragment {

    CardAdapter adapter;
    String title, info;
    Data db;
    String pack;
    RecyclerView recList;
    /**
     * LocalBroadcastManager delivers on the main thread, so dataSetChanged can touch the
     * RecyclerView directly from here.
     */
    private BroadcastReceiver onNotice= new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            dataSetChanged();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.noti_frag, container, false);
        recList = (RecyclerView) view.findViewById(R.id.cardList);
        // Tells RecyclerView that item changes never alter its own size, so updates to the list
        // content skip a relayout of the view itself.
        recList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        // Kept in a field so that dataSetChanged can read from the same store after each
        // broadcast.
        db = new Data(getActivity().getApplicationContext(), new Notify());

        adapter = new CardAdapter(db.read());
        recList.setAdapter(adapter);

        // Registered each time the view is created and unregistered when it is destroyed. Only
        // broadcasts sent inside this app's process reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onNotice, new IntentFilter("Msg"));

        // Lists the packages the user has granted notification listener access. The check runs on
        // every view creation, so the dialog reappears until access is granted.
        final Set < String > listenerSet =  NotificationManagerCompat.getEnabledListenerPackages(getActivity());
        if (!listenerSet.contains(getActivity().getPackageName())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // Not cancelable, so the user has to press one of the two buttons to close it.
            dialog.setCancelable(false);
            dialog.setTitle("Permission");
            dialog.setMessage("In order for this app to work,  please grant us permission to Notification Access. Click on Enable, and then check the box next to this app's name.");
            dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            }).setNegativeButton("Enable ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    // Opens the system screen where the user can tick this app's notification
                    // listener access.
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
            });
            AlertDialog alert = dialog.create();
            alert.show();

            Toast.makeText(getActivity(), "In order for this app to work, we will need access to your notifications. FOR MONITORING PURPOSE ONLY!", Toast.LENGTH_LONG).show();

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Must match the registration in onCreateView. It runs before super so the receiver stops
        // before the view is torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onNotice);
        super.onDestroyView();
    }

    /**
     * Called for each "Msg" broadcast. Rather than notifying the old adapter, it builds a new
     * CardAdapter from db.read() and swaps it into the RecyclerView.
     */
    @UiThread protected void dataSetChanged() {
        db.read().clear();
        adapter = new CardAdapter(db.read());
        recList.setAdapter(adapter);
    }
}
