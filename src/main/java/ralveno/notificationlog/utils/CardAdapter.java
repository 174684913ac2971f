/*
 * Binds a list of Notify records to notification cards in a RecyclerView. Each card shows the
 * source app's icon, title, info and time, with a star for apps that have a stored Priori record.
 * Every bind re-reads two preferences: pref_24hrtime picks the time shown, and pref_groupnoti adds
 * a per-app count to the title and makes Delete remove all of that app's records. Tapping a card
 * opens a popup menu that can launch the app, open PrioriOptions, delete the record and its card,
 * or pass the app to Data.saveExclude. The Context used in binding is taken in onCreateViewHolder,
 * which RecyclerView calls before a holder is first bound.
 */
package ralveno.notificationlog.utils;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ralveno.notificationlog.R;
import ralveno.notificationlog.dao.Data;
import ralveno.notificationlog.dao.PrioriDao;
import ralveno.notificationlog.fragments.PrioriOptions;
import ralveno.notificationlog.models.Notify;
import ralveno.notificationlog.models.Priori;

/**
 * CardAdapter for the notification tab
 */

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.NotiViewHolder> {

    /**
     * The caller's list is held directly, so removing a card also removes its entry from that
     * list.
     */
    private ArrayList<Notify> notiArr;
    Boolean time24hr, groupNoti;
    SharedPreferences SP;
    /**
     * Set from the parent in onCreateViewHolder and used by onBindViewHolder for the DAO and the
     * preferences.
     */
    Context context;

    public CardAdapter(ArrayList<Notify> notiList) {
        this.notiArr = notiList;
    }

    @Override
    public NotiViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        context = parent.getContext();
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.card_list, parent, false);

        return new NotiViewHolder(itemView);
    }

    /**
     * Cuts strings longer than len and appends "...": truncate("Battery saver is on now", 17)
     * gives "Battery saver is ...", while shorter strings come back unchanged.
     */
    public static String truncate(String str, int len) {
        return str.length() > len ? str.substring(0, len) + "..." : str;
    }

    @Override
    public void onBindViewHolder(final NotiViewHolder holder, int i) {
        final Notify ci = notiArr.get(i);
        Drawable icon = null;
        PrioriDao dao;
        dao = new PrioriDao(context, new Priori());
        // The star is set both ways because holders are recycled and may still show a previous
        // card's state.
        if (dao.readByApp(ci.getApp()).size()>0){
            holder.star.setVisibility(View.VISIBLE);
        } else {
            holder.star.setVisibility(View.INVISIBLE);
        }

        // If the package can no longer be found, the icon stays null and the image is cleared.
        try {
            icon = holder.img.getContext().getPackageManager().getApplicationIcon(ci.getApp());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.img.setImageDrawable(icon);
        // Both preferences default to off and are read on every bind, so a changed setting shows
        // as soon as cards are redrawn.
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        time24hr = SP.getBoolean("pref_24hrtime", false);
        groupNoti = SP.getBoolean("pref_groupnoti", false);

        Date date = null;
        try {
            // Stored dates are parsed as 12-hour text with an AM/PM marker; a parse failure leaves
            // date null.
            date = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(ci.getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "01:05:09 PM" becomes "13:05:09". The stored text is shown as is unless pref_24hrtime is
        // on, or when it does not parse.
        String strDate= date == null ? ci.getDate() : new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(date);
        if(time24hr)
        {
            holder.vDate.setText(strDate);
        }
        else
        {
            holder.vDate.setText(ci.getDate());
        }

        // A missing title or info falls back to "No Info" before truncation.
        String notiTitle="No Info", notiInfo="No Info";
        if(ci.getTitle()!=null) {
            notiTitle = ci.getTitle();
        }
        if(ci.getInfo()!=null) {
            notiInfo= ci.getInfo();
        }

        String title = truncate(notiTitle, 17);
        notiInfo = truncate(notiInfo, 35);
        holder.vInfo.setText(notiInfo);
        // With grouping on, the title ends with the number of rows readCoreByApp returns for the
        // app, for example "Messages - (4)".
        if(groupNoti) {
            holder.vTitle.setText(title+" - ("+dao.readCoreByApp(ci.getApp()).size()+")");
        }
        else {
            holder.vTitle.setText(title);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup is anchored to the options text view, although the click listener
                // covers the whole card.
                PopupMenu popup = new PopupMenu(v.getContext(), holder.buttonViewOption);
                popup.inflate(R.menu.popup);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu1:
                                try {
                                    Intent rtnIntent = v.getContext().getPackageManager().getLaunchIntentForPackage(ci.getApp());
                                    v.getContext().startActivity(rtnIntent);
                                } catch (Exception ex) {
                                    // app has no launch intent or is no longer installed
                                }
                                break;

                            case R.id.menu2:
                                // The app's package name goes under the "app" key to the
                                // PrioriOptions fragment, which replaces the content of
                                // fragment_container; the cast requires an AppCompatActivity
                                // context.
                                Bundle bundle = new Bundle();
                                bundle.putString("app", ci.getApp());
                                FragmentTransaction trans = ((AppCompatActivity)v.getContext()).getFragmentManager().beginTransaction();
                                PrioriOptions frag = new PrioriOptions();
                                frag.setArguments(bundle);
                                trans.replace(R.id.fragment_container, frag);
                                trans.commit();
                                break;

                            case R.id.menu3:
                                Data db = new Data(v.getContext(), new Notify());
                                // With grouping on, every stored record for the app is deleted;
                                // otherwise only this card's record, by its id.
                                if(groupNoti) {
                                    db.deleteByApp(ci.getApp());
                                } else {
                                    db.delete(ci.getId());
                                }
                                // The item leaves notiArr, so its card is removed and no
                                // recycled view is left hidden.
                                int pos = holder.getAdapterPosition();
                                notiArr.remove(pos);
                                notifyItemRemoved(pos);
                                break;

                            case R.id.exclude:
                                // A Notify that carries only the package name is handed to Data,
                                // whose saveExclude stores it.
                                Notify objno = new Notify();
                                objno.setApp(ci.getApp());
                                System.out.println("App: "+ci.getApp());
                                Data dbe = new Data(v.getContext(), objno);
                                dbe.saveExclude();
                                break;

                            default:
                                break;
                        }
                        // Returning false reports the menu event as not handled; the chosen action
                        // has already run.
                        return false;
                    }
                });
                popup.show();

            }
        });
    }

    @Override
    public int getItemCount() {
        return notiArr.size();
    }

    private Date convertDateFormat(String data) {
        Date date=null;
        try {
            date = new SimpleDateFormat("dd-MM-yyyy").parse(data);
            Log.d("TAG"," test==>" + date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static class NotiViewHolder extends RecyclerView.ViewHolder {

        protected TextView vTitle, vInfo, vDate,buttonViewOption;
        protected ImageView img, star;

        public NotiViewHolder(View v) {
            super(v);
            buttonViewOption = (TextView) v.findViewById(R.id.textViewOptions);
            img = (ImageView) v.findViewById(R.id.imgicon);
            star = (ImageView) v.findViewById(R.id.star);
            // The star starts hidden until onBindViewHolder sets it for the bound record.
            star.setVisibility(View.INVISIBLE);
            vInfo = (TextView) v.findViewById(R.id.vInfo);
            vDate = (TextView) v.findViewById(R.id.vDate);
            vTitle = (TextView)  v.findViewById(R.id.vTitle);
        }
    }
}
