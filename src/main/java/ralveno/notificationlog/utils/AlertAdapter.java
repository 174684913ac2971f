/*
 * Shows app rows, each with a scaled icon, a name, and a mark that stays visible only for apps
 * that have a stored Priori record, and narrows the rows by name through a filter. It keeps two
 * references: fullAppList, the list given to the constructor, and appList, the list now shown,
 * which starts as that same list. CustomFilter always searches fullAppList, and publishResults
 * swaps appList for the result, so getCount, getView and getArray all follow the latest search.
 * Callers therefore resolve a clicked position through getArray.
 */
package ralveno.notificationlog.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ralveno.notificationlog.R;
import ralveno.notificationlog.dao.PrioriDao;
import ralveno.notificationlog.models.AppMeta;
import ralveno.notificationlog.models.Priori;

/**
 * Adapter for the prioritized apps spinner view
 */

public class AlertAdapter extends BaseAdapter implements Filterable{

    private Context mcontext;
    private List<AppMeta> appList;
    /**
     * The constructor's list; filtering reads from it and never changes it.
     */
    private List<AppMeta> fullAppList;
    CustomFilter filter;
    int arrSize =0;

    public AlertAdapter(Context context, List<AppMeta> apps){
        this.mcontext = context;
        this.appList = apps;
        this.fullAppList = apps;

    }
    @Override
    public boolean hasStableIds() {
        return false;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reports the size of the shown list, so after filtering only matching rows are drawn; an
     * empty list gives 0.
     */
    @Override
    public int getCount() {
        if (appList.size() > 0)
        {
            arrSize = appList.size();
        }
        else
        {
            arrSize = 0;
        }
        return arrSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A new row is inflated on every call, so the monitored mark starts from the layout's own
        // visibility and is only ever hidden below.
        v= View.inflate(mcontext, R.layout.priori_alert, null);
        TextView nameView = (TextView)v.findViewById(R.id.alert_tv);
        ImageView img = (ImageView)v.findViewById(R.id.alert_img);
        ImageView monitoredMark = (ImageView)v.findViewById(R.id.imageView);
        Drawable icon = null;
        String appName;
        appName = appList.get(position).getAppName();
        try {
            icon = mcontext.getPackageManager().getApplicationIcon(appList.get(position).getAppPkg());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PrioriDao dao;
        dao = new PrioriDao(mcontext, new Priori());
        // Apps with no stored Priori record get the mark hidden; this costs one store read per
        // drawn row.
        if (dao.readByApp(appList.get(position).getAppPkg().trim()).size()==0){
            monitoredMark.setVisibility(View.INVISIBLE);
        }
        Drawable newDrw = icon;
        // A bitmap icon is scaled to 60x60 pixels with filtering before display. Other icons
        // (adaptive, vector) are shown as they are, and a failed lookup shows none.
        if (icon instanceof BitmapDrawable) {
            newDrw = new BitmapDrawable(mcontext.getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), 60, 60, true));
        }
        nameView.setText(appName);
        img.setImageDrawable(newDrw);
        return v;

    }

    /**
     * One filter is created on first use and reused for later searches.
     */
    public Filter getFilter() {
        if(null == filter) {
            filter = new CustomFilter();
        }
        return filter;
    }

    // FILTER

    public List<AppMeta> getArray(){
        // Returns the shown list itself, so callers see the same positions the list view uses.
        return appList;
    }
    class CustomFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if(constraint != null && constraint.length()>0)
            {
                // Both sides are upper-cased, so matching ignores case: typing "map" becomes "MAP"
                // and matches a name such as "Maps".
                constraint = constraint.toString().toUpperCase();
                ArrayList<AppMeta> filters = new ArrayList<AppMeta>();
                // always filter from the full, unfiltered list
                for(int i=0 ; i<fullAppList.size() ; i++)
                {
                    if(fullAppList.get(i).getAppName().toUpperCase().contains(constraint))
                    {
                        // Each match is copied into a new AppMeta, so the result holds none of
                        // fullAppList's own entries.
                        AppMeta p = new AppMeta();
                        p.setAppName(fullAppList.get(i).getAppName());
                        p.setAppPkg(fullAppList.get(i).getAppPkg());
                        filters.add(p);
                    }
                }
                results.count = filters.size();
                results.values = filters;
            }
            else
            {
                results.count = fullAppList.size();
                results.values = fullAppList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after performFiltering; replacing appList changes what
            // getCount, getView and getArray return.
            appList = (List<AppMeta>) results.values;
            notifyDataSetChanged();
        }

    }
}
