/*
 * Backs a RecyclerView list of installed apps. Each row shows the app's label, icon, shortened
 * package name and a switch, which is on when the package appears in a comma-separated selection
 * string read from preferences. allApps holds every app passed in, while displayedApps holds the
 * rows now shown; the nested filter matches labels against a query and replaces displayedApps with
 * the matches. The selection string is cached in selectedPackages and reread after a switch click
 * or a refresh call. A switch click writes the change to preferences and then forwards the row
 * details to the supplied click listener.
 */
package com.obrelia.notifyavatar.free.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.Switch;
import com.obrelia.common.util.listener.OnClickViewListener;
import com.obrelia.notifyavatar.free.R;
import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.Constants;
import com.obrelia.notifyavatar.free.bean.ShareAppSelectedDetailsBean;
import com.obrelia.notifyavatar.free.util.SingletonUtility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.ViewHolder> implements Filterable, Constants {

    /**
     * Source list for filtering; getItemCount and binding read displayedApps instead.
     */
    private final List<ApplicationInfo> allApps;
    private final List<ApplicationInfo> displayedApps;
    private final OnClickViewListener clickListener;
    private Context appContext;
    private Activity activity;
    private Typeface typeface;
    /**
     * Cached comma-separated package list; null means the next bind reads it again from
     * preferences.
     */
    private String selectedPackages;
    private int position;
    private int lastPosition = -1;
    private int firstPosition = -1;


    AccessPreferences settingsPreferences = null;

    /**
     * Copies the set into both lists in the set's iteration order, and a null set gives two empty
     * lists. Without an activity, appContext stays null and no typeface is loaded.
     */
    public AppsListAdapter(final Activity activity, final Set<ApplicationInfo> appInfoList, OnClickViewListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;

        if (activity != null) {
            this.appContext = activity.getApplicationContext();
        }

        if (appInfoList != null) {
            this.allApps = new ArrayList<>(appInfoList);
            this.displayedApps = new ArrayList<>(appInfoList);
        } else {
            this.allApps = new ArrayList<>();
            this.displayedApps = new ArrayList<>();
        }

        try{
            if (appContext == null) {
                return;
            }

            // If the font asset fails to load, the exception is swallowed and typeface stays null,
            // so rows keep the default font.
            typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/note.ttf");
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cached string unless it is null or isForce is set; in that case it reads
     * preferences. When preferences hold null, the default string resource is saved back and used.
     * Any exception leaves the earlier cached value, which may be null.
     */
    private String loadSelectedPackages(final boolean isForce) {
        if (this.selectedPackages == null || isForce) {
            try{
                this.selectedPackages = SingletonUtility.getsettingsPreferencesInstances(appContext).getSpecificNotifyPackages();

                if (this.selectedPackages == null) {
                    this.selectedPackages = appContext.getString(R.string.NAL_prop_default_packages_selected);
                    SingletonUtility.getsettingsPreferencesInstances(appContext).setSpecificNotifyPackages(this.selectedPackages, false, true);
                }
            }catch(Exception e){
            }
        }

        return this.selectedPackages;
    }

    /**
     * Empties both lists and drops the cached selection without notifying the RecyclerView; a
     * filter made earlier keeps its own copy of the apps.
     */
    public void clearData() {
        if (allApps != null) {
            allApps.clear();
        }

        if (displayedApps != null) {
            displayedApps.clear();
        }

        selectedPackages = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.installed_app_template, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.position = position;

        bindAppView(holder.view, position);
    }

    private void bindAppView(View view, final int position) {
        TextView appNameTV = (TextView) view.findViewById(R.id.installed_app_name_tv);
        ImageView appIconIV = (ImageView) view.findViewById(R.id.installed_app_icon_iv);
        final Switch selectedSW = (Switch) view.findViewById(R.id.installed_app_selected_sw);
        TextView appPackageNameTV = (TextView) view.findViewById(R.id.installed_app_package_tv);
        final ApplicationInfo item = displayedApps.get(position);

        if (typeface != null) {
            appNameTV.setTypeface(typeface);
        }

        try{
            final String packageName = item.packageName;

            // Names longer than 35 characters keep their first 35 plus "..", so a 40-character
            // name shows as 37 characters.
            if (packageName != null && packageName.length() > 35) {
                appPackageNameTV.setText(packageName.substring(0, 35)+"..");
            } else {
                appPackageNameTV.setText(packageName);
            }

            appNameTV.setText(item.loadLabel(appContext.getPackageManager()));

            try {
                appIconIV.setImageDrawable((item.loadIcon(appContext.getPackageManager())));
            }catch(Exception e){
                e.printStackTrace();
            }


            // Reads the cache, so binding many rows touches preferences at most once until the
            // cache is cleared.
            final String selected = loadSelectedPackages(false);


            // Example: selection "a.b,c.d" becomes ",a.b,c.d,", which contains ",c.d," but not
            // ",a,", so package "a" stays unchecked. When the selection is null, the switch keeps
            // the state it already had.
            if(selected != null) {
                // Exact match on one entry of the comma-separated string.
                if(("," + selected + ",").contains("," + packageName + ",")) {
                    selectedSW.setChecked(true);
                }else {
                    selectedSW.setChecked(false);
                }
            }

            selectedSW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = selectedSW.isChecked();

                    selectedSW.setChecked(checked);
                    getSettingsPreferencesInstances().setSpecificNotifyPackages(packageName, !checked, false);
                    // Forcing a reload right after the write lets later binds see the updated
                    // selection.
                    loadSelectedPackages(true);

                    if (clickListener != null) {
                        // Sends the position captured when the row was bound, not one looked up at
                        // click time.
                        clickListener.onClick(new ShareAppSelectedDetailsBean(view, selectedSW, item.packageName, position));
                    }

                }
            });
        }catch (Exception e){
        }
    }

    @Override
    public int getItemCount() {
        return displayedApps.size();
    }

    @Override
    public Filter getFilter() {
        // Each call copies the current allApps into a new filter, so that filter does not see apps
        // added or cleared later.
        return new AppsListFilter(this, allApps);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);

            view = itemView;
        }
    }

    /**
     * Dropping the cache makes every rebound row read the selection from preferences again.
     */
    public void refreshAll() {
        selectedPackages = null;

        notifyDataSetChanged();
    }


    public void refreshItem(int position) {
        selectedPackages = null;

        notifyItemChanged(position);
    }

    static class AppsListFilter extends Filter {

        private final AppsListAdapter adapter;

        private final LinkedList<ApplicationInfo> allApps;
        /**
         * Reused across runs: cleared at the start of each pass and handed back as the result
         * values.
         */
        private final ArrayList<Object> matchedApps;

        private AppsListFilter(final AppsListAdapter adapter, final List<ApplicationInfo> appInfoList) {
            this.adapter = adapter;

            this.allApps = new LinkedList<>(appInfoList);
            this.matchedApps = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(final CharSequence charSequence) {
            matchedApps.clear();

            final FilterResults result = new FilterResults();

            // An exception while loading labels stops the scan and keeps the matches found so far.
            try{
                // A null or empty query matches every app.
                if (charSequence == null || charSequence.length() == 0) {
                    matchedApps.addAll(allApps);
                } else {
                    // Case-insensitive substring match of the trimmed query against the trimmed
                    // label; for example " CAL" becomes "cal" and matches the label "Calendar".
                    final String filterPattern = charSequence.toString().toLowerCase().trim();

                    for (final ApplicationInfo info : allApps) {
                        if (info.loadLabel(adapter.appContext.getPackageManager()).toString().toLowerCase().trim().contains(filterPattern)) {
                            matchedApps.add(info);
                        }
                    }
                }
            }catch (Exception e){
            }

            result.values = matchedApps;
            result.count = matchedApps.size();

            return result;
        }

        @Override
        protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
            // Runs on the UI thread after the background pass, copies the matches into
            // displayedApps and redraws all rows.
            adapter.displayedApps.clear();
            adapter.displayedApps.addAll((ArrayList<ApplicationInfo>) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Fetched on first use and kept for later switch clicks.
     */
    public AccessPreferences getSettingsPreferencesInstances() {
        if(this.settingsPreferences ==null) {
            this.settingsPreferences = SingletonUtility.getSettingsPreferencesInstancesForService(appContext);
        }

        return settingsPreferences;
    }

}
