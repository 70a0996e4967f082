/*
 * Holds the full list of installed apps and produces the visible list from it. makeVisibleAppList
 * filters by a lowercase search phrase and a system/user/all setting, then sorts by name or size.
 * Each row shows one app and offers three actions: a share button that extracts that single APK
 * with ExtractAppsTask and opens a share chooser, a tap that toggles selection only in select
 * mode, and a long press that toggles selection in either mode. Selection changes switch between
 * extract and select mode and notify the listener when the first app is added or the last one
 * removed.
 */
package com.obsafen.apkextract.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.asyncTask.ExtractAppsTask;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Constant;
import com.obsafen.apkextract.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppHolder> {

    /**
     * Sort orders read by the comparator in sort(); any other value leaves the order unchanged.
     */
    public static final int SORT_ORDER_ALPHA = 0;
    public static final int SORT_ORDER_ALPHA_REVERSE = 1;
    public static final int SORT_ORDER_SIZE = 2;
    public static final int SORT_ORDER_SIZE_REVERSE = 3;

    /**
     * Filters checked in isAppVisible against each app's systemApp flag.
     */
    public static final int VISIBILITY_SHOW_ALL_APPS = 0;
    public static final int VISIBILITY_SHOW_SYSTEM_APPS = 1;
    public static final int VISIBILITY_SHOW_USER_APPS = 2;

    /**
     * In extract mode a tap does nothing; in select mode a tap toggles the app's selection.
     */
    public static final int MODE_EXTRACT = 0;
    public static final int MODE_SELECT = 1;

    public static final String TAG = Constant.TAG + "_AppAdapter";

    private Context mContext; // activity context
    public interface OnModeChangeListener {
        void onModeChange(boolean selecting);
    }
    private OnModeChangeListener mOnModeChangeListener;

    /**
     * mApps is the master list. mVisibleApps is rebuilt from it by makeVisibleAppList and is the
     * list rows are bound to. mSelectedApps holds the App objects that are selected and is
     * compared through contains and remove.
     */
    private ArrayList<App> mApps; // all applications
    private ArrayList<App> mSelectedApps; // all selected applications
    private ArrayList<App> mVisibleApps; // all visible applications
    private String mSearchPhrase; // search phrase
    private int mVisibility; // visible apps
    private int mSortOrder; // sort order
    private int mMode;

    /**
     * By default all apps are shown, sorted A to Z, with an empty search phrase that matches every
     * app, in extract mode.
     */
    public AppAdapter(Context context, OnModeChangeListener onModeChangeListener) {
        this.mContext = context;
        this.mOnModeChangeListener = onModeChangeListener;
        this.mApps = new ArrayList<>();
        this.mVisibleApps = new ArrayList<>();
        this.mSelectedApps = new ArrayList<>();
        this.mSearchPhrase = "";
        this.mVisibility = VISIBILITY_SHOW_ALL_APPS;
        this.mSortOrder = SORT_ORDER_ALPHA;
        this.mMode = MODE_EXTRACT;
    }

    public ArrayList<App> getApps() {
        return mApps;
    }

    /**
     * Copies the given list into the adapter's own list; the visible rows do not change until
     * makeVisibleAppList runs.
     */
    public void setApps(ArrayList<App> apps) {
        this.mApps.clear();
        this.mApps.addAll(apps);
    }

    public ArrayList<App> getSelectedApps() {
        return mSelectedApps;
    }

    public void setSelectedApps(ArrayList<App> selected) {
        this.mSelectedApps.clear();
        this.mSelectedApps.addAll(selected);
        // The mode follows the selection: an empty list gives extract mode, anything else gives
        // select mode. The mode-change listener is not called here.
        this.mMode = this.mSelectedApps.size() == 0 ? MODE_EXTRACT : MODE_SELECT;
    }

    public ArrayList<App> getVisibleApps() {
        return mVisibleApps;
    }

    public int getVisibility() {
        return mVisibility;
    }

    /**
     * This setter, setSortOrder and setSearchPhrase only store the value. The caller must then
     * call makeVisibleAppList for the rows to change. setMode is the only setter that rebuilds the
     * list itself.
     */
    public void setVisibility(int visibility) {
        this.mVisibility = visibility;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.mSortOrder = sortOrder;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
        makeVisibleAppList();
    }

    public String getSearchPhrase() {
        return mSearchPhrase;
    }

    public void setSearchPhrase(String phrase) {
        // Lowercasing here matches isAppVisible, which lowercases the name and package before
        // calling contains.
        this.mSearchPhrase = phrase.toLowerCase();
    }

    /**
     * Refilters mApps into mVisibleApps, sorts the result and redraws every row.
     */
    public void makeVisibleAppList() {
        mVisibleApps.clear();
        for (App app : mApps) {
            if (isAppVisible(app)) {
                mVisibleApps.add(app);
            }
        }
        sort(mVisibleApps);
        notifyDataSetChanged();
    }

    private boolean isAppVisible(App app) {
        boolean visible;
        // The match can be in the name or the package. For example, the phrase "cam" matches an
        // app whose package is "com.example.camera" even if its name is "Photos".
        visible     = (app.name.toLowerCase().contains(mSearchPhrase)) ||
                (app.packageName.toLowerCase().contains(mSearchPhrase));
        // The app must also pass the visibility filter: with user apps selected, an app whose
        // systemApp is true is hidden even when the search phrase matches.
        visible     = visible && ((mVisibility == VISIBILITY_SHOW_SYSTEM_APPS && app.systemApp == true)
                || (mVisibility == VISIBILITY_SHOW_USER_APPS && app.systemApp == false)
                || (mVisibility == VISIBILITY_SHOW_ALL_APPS));
        return visible;
    }

    private void sort(ArrayList<App> listToSort) {
        Collections.sort(listToSort, new Comparator<App>() {
            @Override
            public int compare (App a1, App a2) {
                // Names are compared in lowercase, so "apple" sorts before "Banana" in
                // SORT_ORDER_ALPHA.
                switch (mSortOrder) {
                    case SORT_ORDER_ALPHA:
                        return a1.name.toLowerCase().compareTo(a2.name.toLowerCase());
                    case SORT_ORDER_ALPHA_REVERSE:
                        return a2.name.toLowerCase().compareTo(a1.name.toLowerCase());
                    case SORT_ORDER_SIZE:
                        // Smallest first. For sizes 10 and 20 this returns -1, so the 10 comes
                        // first; equal sizes return 0.
                        return (a1.size <= a2.size) ? (a1.size == a2.size ? 0 : -1) : 1;
                    case SORT_ORDER_SIZE_REVERSE:
                        // Largest first. For sizes 20 and 10 this returns -1, so the 20 comes
                        // first.
                        return (a1.size >= a2.size) ? ((a1.size == a2.size) ? 0 : -1) : 1;
                }
                // An unknown sort order makes every pair equal, and Collections.sort, being
                // stable, keeps the filtered order.
                return 0;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVisibleApps.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new AppHolder(inflater.inflate(R.layout.list_item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // Rows bind only to mVisibleApps, so positions refer to the filtered and sorted list, not
        // to mApps.
        App app = mVisibleApps.get(position);
        holder.mIcon.setImageDrawable(app.icon);
        holder.mName.setText(app.name);
        holder.mPackageName.setText(app.packageName);
        holder.mInstallDate.setText(app.installDate);
        holder.mUpdateDate.setText(app.updateDate);
        holder.mData.setText(Util.getHumanReadableSize(mContext, app.size));
        // The background is reset on every bind so a recycled row does not keep the selection
        // colour of the app it showed before.
        holder.itemView.setBackgroundColor(mSelectedApps.contains(app) ? Color.CYAN : Color.WHITE);
    }

    public void openPath(String title) {
        Intent intent = new Intent (Intent.ACTION_VIEW);
        Uri uri = new Uri.Builder().scheme("file").path(title).build();
        intent.setDataAndType(uri, "resource/folder");

        // only open the folder if some app can handle it
        if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) != null) {
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.show_apk_file)));
        }

    }

    public class AppHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public ImageView mShare;
        public TextView mName;
        public TextView mPackageName;
        public TextView mInstallDate;
        public TextView mData;
        public TextView mUpdateDate;

        public AppHolder(View itemView) {
            super(itemView);

            mIcon           = itemView.findViewById(R.id.icon);
            mShare          = itemView.findViewById(R.id.share);
            mName           = itemView.findViewById(R.id.name);
            mPackageName    = itemView.findViewById(R.id.package_name);
            mInstallDate    = itemView.findViewById(R.id.installDate);
            mUpdateDate     = itemView.findViewById(R.id.updateDate);
            mData           = itemView.findViewById(R.id.data);

            // Shares a single app without changing the selection. The extraction task gets a
            // one-item list, and the share chooser opens only from the done callback.
            mShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<App> list = new ArrayList<App>();
                    final App app = mVisibleApps.get(getAdapterPosition());
                    list.add(app);
                    ExtractAppsTask extractAppsTask = new ExtractAppsTask(mContext, new ExtractAppsTask.OnAppExtractionDoneListener() {
                        @Override
                        public void onAppExtractionDone() {
                            // The shared file is newPath + "/" + app.name + ".apk", built from the
                            // preference folder that is current when extraction finishes.
                            String newPath = GlobalPreferenceManager.getNewPath();
                            Log.i(TAG, "apk extracted");
                            // FileProvider.getUriForFile requires this authority to be the one the
                            // app's provider is registered under, and the file must be inside a
                            // path that provider exposes.
                            Uri apkURI = FileProvider.getUriForFile(mContext, "com.obsafen.apkextract.provider",
                                    new File(newPath + "/" + app.name + ".apk"));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, apkURI);
                            intent.setType("application/vnd.android.package-archive");
                            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
                        }
                    }, list);
                    extractAppsTask.execute();
                }
            });

            // A tap changes the selection only in select mode. Removing the last selected app
            // returns to extract mode; adding the first one switches to select mode and notifies
            // the listener before the app is added.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App app = mVisibleApps.get(getAdapterPosition());
                    if (mMode == MODE_SELECT) {
                        if (mSelectedApps.contains(app)) {
                            mSelectedApps.remove(app);
                            itemView.setBackgroundColor(Color.WHITE);
                            if (mSelectedApps.size() == 0) {
                                mMode = MODE_EXTRACT;
                                mOnModeChangeListener.onModeChange(false);
                            }
                        } else {
                            if (mSelectedApps.size() == 0) {
                                mMode = MODE_SELECT;
                                mOnModeChangeListener.onModeChange(true);
                            }
                            mSelectedApps.add(app);
                            itemView.setBackgroundColor(Color.CYAN);
                        }
                    }
                }
            });

            // A long press toggles the selection in either mode, so it is how select mode is
            // entered. Returning true consumes the event, so no tap follows the long press.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    App app = mVisibleApps.get(getAdapterPosition());
                    if (mSelectedApps.contains(app)) {
                        mSelectedApps.remove(app);
                        itemView.setBackgroundColor(Color.WHITE);
                        if (mSelectedApps.size() == 0) {
                            mMode = MODE_EXTRACT;
                            mOnModeChangeListener.onModeChange(false);
                        }
                    } else {
                        if (mSelectedApps.size() == 0) {
                            mMode = MODE_SELECT;
                            mOnModeChangeListener.onModeChange(true);
                        }
                        mSelectedApps.add(app);
                        itemView.setBackgroundColor(Color.CYAN);
                    }
                    return true;
                }
            });
        }
    }
}
