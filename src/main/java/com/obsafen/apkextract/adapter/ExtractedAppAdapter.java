/*
 * Keeps the full list of extracted apps and derives from it the list the RecyclerView shows.
 * makeVisibleAppList filters that list by the lowercased search phrase, sorts it by the chosen
 * order and notifies the view. The setters for apps, search phrase and sort order only store
 * values, so callers must run makeVisibleAppList before the change appears; setMode does this
 * itself. Row clicks toggle apps in mSelectedApps: the first selection switches mMode to
 * MODE_SELECT and the last removal switches it back to MODE_EXTRACT, each time calling
 * OnModeChangeListener. deleteItem removes the selected apps from the lists, and openPath offers a
 * folder view for a path.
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

import androidx.recyclerview.widget.RecyclerView;

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.utils.Constant;
import com.obsafen.apkextract.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * RecyclerView adapter over the extracted APKs. It holds a search filter, a sort order and a
 * multi-select mode whose changes are reported through OnModeChangeListener.
 */
public class ExtractedAppAdapter extends RecyclerView.Adapter<ExtractedAppAdapter.AppHolder> {

    public static final String TAG = Constant.TAG + "_ExtAppAdapter";

    /**
     * In MODE_EXTRACT a plain click does nothing and only a long click toggles selection; in
     * MODE_SELECT plain clicks toggle selection too.
     */
    public static final int MODE_EXTRACT = 0;
    public static final int MODE_SELECT = 1;

    /**
     * Values read by the comparator in sort; any other value makes every pair compare equal, which
     * leaves the order as it was.
     */
    public static final int SORT_ORDER_ALPHA = 0;
    public static final int SORT_ORDER_ALPHA_REVERSE = 1;
    public static final int SORT_ORDER_SIZE = 2;
    public static final int SORT_ORDER_SIZE_REVERSE = 3;

    private Context mContext;
    private OnModeChangeListener mOnModeChangeListener;

    /**
     * mApps is the full list, mVisibleApps the filtered and sorted subset bound to rows, and
     * mSelectedApps the apps picked by the user. The adapter fills its own lists by copying, while
     * the getters hand out the live lists.
     */
    private ArrayList<App> mApps;
    private ArrayList<App> mSelectedApps;
    private ArrayList<App> mVisibleApps;

    private String mSearchPhrase;
    private int mSortOrder;
    private int mMode;

    public ExtractedAppAdapter(Context context, OnModeChangeListener onModeChangeListener) {
        mContext = context;
        mOnModeChangeListener = onModeChangeListener;
        mApps = new ArrayList<>();
        mVisibleApps = new ArrayList<>();
        mSelectedApps = new ArrayList<>();
        mSearchPhrase = "";
        mSortOrder = SORT_ORDER_ALPHA;
        mMode = MODE_EXTRACT;
    }

    public ArrayList<App> getApps() {
        return mApps;
    }

    /**
     * Replaces the content of the owned list instead of keeping the caller's list; rows do not
     * change until makeVisibleAppList runs.
     */
    public void setApps(ArrayList<App> apps) {
        mApps.clear();
        mApps.addAll(apps);
    }

    public ArrayList<App> getSelectedApps() {
        return mSelectedApps;
    }

    public void setSelectedApps(ArrayList<App> apps) {
        mSelectedApps.clear();
        mSelectedApps.addAll(apps);
        // Mode follows the selection size, but no listener is called here, so the host has to
        // bring its own UI in line.
        mMode = mSelectedApps.size() == 0 ? MODE_EXTRACT : MODE_SELECT;
    }

    public ArrayList<App> getVisibleApps() {
        return mVisibleApps;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    /**
     * Only stores the order; it takes effect on the next makeVisibleAppList.
     */
    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        makeVisibleAppList();
    }

    public String getSearchPhrase() {
        return mSearchPhrase;
    }

    public void setSearchPhrase(String searchPhrase) {
        // Stored lowercased so isAppVisible can match against lowercased name and package name
        // without regard to case; an empty phrase matches every app.
        mSearchPhrase = searchPhrase.toLowerCase();
    }

    /**
     * Rebuilds from mApps each time, so it must run again after any change to the apps, the phrase
     * or the sort order; a whole-list refresh follows because rows may move.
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

    /**
     * A match in either field is enough: the phrase "ex" keeps an app whose package name contains
     * "ex" even if its label does not.
     */
    private boolean isAppVisible(App app) {
        return (app.name.toLowerCase().contains(mSearchPhrase)
                || app.packageName.toLowerCase().contains(mSearchPhrase));
    }

    private void sort(ArrayList<App> apps) {
        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App app1, App app2) {
                // The alphabetical cases compare lowercased labels, so upper and lower case do not
                // split the order.
                switch (mSortOrder) {
                    case SORT_ORDER_ALPHA:
                        return app1.name.toLowerCase().compareTo(app2.name.toLowerCase());
                    case SORT_ORDER_ALPHA_REVERSE:
                        return app2.name.toLowerCase().compareTo(app1.name.toLowerCase());
                    case SORT_ORDER_SIZE:
                        // Ascending by size: sizes 3 and 5 give -1, so the smaller app comes
                        // first; comparing directly avoids casting a long difference to int.
                        return (app1.size <= app2.size) ? ((app1.size == app2.size) ? 0 : -1) : 1;
                    case SORT_ORDER_SIZE_REVERSE:
                        // Descending: app1 of size 5 against app2 of size 3 takes the >= branch
                        // and returns -1, so the larger app comes first.
                        return (app1.size >= app2.size) ? ((app1.size == app2.size) ? 0 : -1) : 1;
                    default:
                        return 0;
                }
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
        return new AppHolder(inflater.inflate(R.layout.list_item_app1, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        App app = mVisibleApps.get(position);
        holder.mIcon.setImageDrawable(app.icon);
        holder.mName.setText(app.name);
        holder.mPackageName.setText(app.packageName);
        holder.mData.setText(Util.getHumanReadableSize(mContext, app.size));
        // The background is set on every bind, in both branches, so a recycled row never keeps the
        // colour of the app it showed before.
        holder.itemView.setBackgroundColor(mSelectedApps.contains(app) ?
                Color.CYAN : Color.WHITE);
    }

    public class AppHolder extends RecyclerView.ViewHolder {

        public ImageView mIcon;
        public TextView mName;
        public TextView mPackageName;
        public TextView mData;

        public AppHolder(View view) {
            super(view);

            mIcon = view.findViewById(R.id.icon);
            mName = view.findViewById(R.id.name);
            mPackageName = view.findViewById(R.id.package_name);
            mData = view.findViewById(R.id.data);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is resolved at click time against mVisibleApps, so it still
                    // matches the row after filtering or sorting has moved items.
                    App app = mVisibleApps.get(getAdapterPosition());
                    // Plain clicks only toggle while selecting; in MODE_EXTRACT they are ignored.
                    if (mMode == MODE_SELECT) {
                        if (mSelectedApps.contains(app)) {
                            mSelectedApps.remove(app);
                            view.setBackgroundColor(Color.WHITE);
                            if (mSelectedApps.size() == 0) {
                                mMode = MODE_EXTRACT;
                                mOnModeChangeListener.onModeChange(false);
                            }
                        } else {
                            // The listener is told before the add, and only when the selection
                            // goes from empty to non-empty.
                            if (mSelectedApps.size() == 0) {
                                mMode = MODE_SELECT;
                                mOnModeChangeListener.onModeChange(true);
                            }
                            mSelectedApps.add(app);
                            view.setBackgroundColor(Color.CYAN);
                        }
                    }

                }
            });

            // A long click toggles in either mode, so it is the way into select mode; returning
            // true consumes the event so no plain click follows it.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    App app = mVisibleApps.get(getAdapterPosition());
                    if (mSelectedApps.contains(app)) {
                        mSelectedApps.remove(app);
                        view.setBackgroundColor(Color.WHITE);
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
                        view.setBackgroundColor(Color.CYAN);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * selecting is true on entering MODE_SELECT and false on returning to MODE_EXTRACT.
     */
    public interface OnModeChangeListener {
        void onModeChange(boolean selecting);
    }


    /**
     * Builds a file URI with the "resource/folder" type and starts a chooser titled with
     * show_apk_file only if some activity resolves it; otherwise nothing happens.
     */
    public void openPath(String newpath){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = new Uri.Builder().scheme("file").path(newpath).build();
        intent.setDataAndType(uri, "resource/folder");
        if (intent.resolveActivityInfo(mContext.getPackageManager(), 0) != null)
        {
            mContext.startActivity(Intent.createChooser(intent,mContext.getString(R.string.show_apk_file)));
        }

    }

    /**
     * Drops every selected app from the full and the visible list. mSelectedApps is left
     * unchanged.
     */
    public void deleteItem() {

        // Removal goes by App equality, and an app that is already missing from a list is simply
        // skipped by remove.
        for(int position=0;position<mSelectedApps.size();position++){
            mApps.remove(mSelectedApps.get(position));
            mVisibleApps.remove(mSelectedApps.get(position));
            Log.i(TAG,"i m here "+mSelectedApps.get(position).name);
        }
        notifyDataSetChanged();
    }
}
