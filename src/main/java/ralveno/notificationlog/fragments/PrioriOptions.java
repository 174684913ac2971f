/*
 * Builds a fragment that lists installed apps and lets the user start or stop monitoring an app's
 * notifications, with optional keywords. onCreateView reads every installed package and keeps the
 * ones without the system flag, plus system apps that have been updated. It wraps them as AppMeta
 * entries in an AlertAdapter and connects the search box to that adapter's filter. A tap on a row
 * reads the app's stored Priori record through PrioriDao, fills in its keywords, and opens a
 * dialog with Monitor and Cancel, plus Delete when a record exists. Rows are looked up in the
 * adapter's current, possibly filtered, list.
 */
package ralveno.notificationlog.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ralveno.notificationlog.R;
import ralveno.notificationlog.dao.PrioriDao;
import ralveno.notificationlog.models.AppMeta;
import ralveno.notificationlog.models.Priori;
import ralveno.notificationlog.utils.AlertAdapter;

/**
 * Fragment for priority content tab
 */

public class PrioriOptions extends Fragment {

    EditText search;
    ListView lv;
    /**
     * The apps offered for monitoring, built once per onCreateView; the adapter is created over
     * this same list.
     */
    List<AppMeta> installedApps;
    /**
     * Shared by the search watcher and the click handlers, which both need the adapter's current
     * shown list.
     */
    AlertAdapter al;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.priori_options, container, false);
        String appName = null;
        search= (EditText) view.findViewById(R.id.search);
        // Flag 0 asks for no extra data; every installed package is returned and the loop below
        // chooses which to list.
        List<ApplicationInfo> apps = getActivity().getPackageManager().getInstalledApplications(0);
        installedApps = new ArrayList<AppMeta>();
        for(ApplicationInfo app : apps) {
            // Updated system apps are kept, and the else branch keeps apps without FLAG_SYSTEM, so
            // only system apps that were never updated are left out.
            if((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
                try {
                    // The label is found again by package name; on NameNotFoundException the stack
                    // trace is printed and the entry is still added.
                    appName = (String) getActivity().getPackageManager().getApplicationLabel(getActivity().getPackageManager().getApplicationInfo(app.packageName, PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AppMeta appsMeta = new AppMeta();
                appsMeta.setAppName(appName);
                appsMeta.setAppPkg(app.packageName);
                installedApps.add(appsMeta);
            } else if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                try {
                    appName = (String) getActivity().getPackageManager().getApplicationLabel(getActivity().getPackageManager().getApplicationInfo(app.packageName, PackageManager.GET_META_DATA));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                AppMeta appsMeta = new AppMeta();
                appsMeta.setAppName(appName);
                appsMeta.setAppPkg(app.packageName);
                installedApps.add(appsMeta);
            }
        }
        lv = (ListView)view.findViewById(R.id.listview);
        // The adapter starts with installedApps as both its full list and its shown list, until a
        // filter result replaces the shown one.
        al = new AlertAdapter(getActivity(), installedApps);
        lv.setAdapter(al);
        search.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every edit reruns the filter with the whole text in the box; an empty box brings
                // back the full list.
                al.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // position indexes the adapter's shown list, so every lookup goes through
            // al.getArray() rather than installedApps, which would point at another app once the
            // list is filtered.
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.prioripop_view, null);
                builder.setView(dialogView);
                final EditText mon_key = (EditText)dialogView.findViewById(R.id.mon_keywords);
                // A DAO over an empty Priori is enough for reading and deleting by package name.
                final PrioriDao dao2 = new PrioriDao(getActivity(), new Priori());

                // A stored record means the app is already monitored: its keywords fill the box, a
                // toast says so, and a Delete button is added.
                if (dao2.readByApp(al.getArray().get(position).getAppPkg()).size()>0){
                    // Only the first stored record for the package supplies keywords; null
                    // keywords leave the box empty.
                    if (dao2.readByApp(al.getArray().get(position).getAppPkg().trim()).get(0).getKeywrds() != null){
                        mon_key.setText(dao2.readByApp(al.getArray().get(position).getAppPkg().trim()).get(0).getKeywrds());
                    }
                    Toast.makeText(getActivity(), "Notifications for that app is already being monitored, click DELETE to remove it", Toast.LENGTH_LONG).show();

                    builder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // A positive count means at least one record for the trimmed package
                            // name was removed; redrawing makes getView query the store again, so
                            // the row's monitored mark is hidden.
                            if (dao2.deleteByName(al.getArray().get(position).getAppPkg().trim())>0){
                                al.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "App deleted from the vault successfully", Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                            }
                        }

                    });}
                // Monitor builds a Priori from the trimmed package name and the box text and saves
                // it only when the package has no record yet; otherwise it shows a toast and
                // writes nothing.
                builder.setPositiveButton("Monitor", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Priori data = new Priori();
                        data.setApp(al.getArray().get(position).getAppPkg().trim());
                        data.setKeywrds(mon_key.getText().toString());
                        PrioriDao dao = new PrioriDao(getActivity(), data);
                        System.out.println("Tetsing: "+al.getArray().get(position).getAppPkg());
                        if (dao.readByApp(al.getArray().get(position).getAppPkg().trim()).size()==0){

                            dao.save();
                            al.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Notifications from that app will now be monitored", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getActivity(), "Notifications for that app is already being monitored", Toast.LENGTH_LONG).show();
                        }
                    }

                });

                // Cancel needs no work of its own; pressing any dialog button closes the dialog.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }

                });
                builder.show();
            }});
        return view;
    }
}
