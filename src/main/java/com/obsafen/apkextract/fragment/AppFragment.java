/*
 * Shows installed apps in a RecyclerView through AppAdapter, with search, sort and
 * multi-selection, and extracts the selected apps with ExtractAppsTask when the floating action
 * button is tapped. AppLoadTask loads the app list once into the static Application.mApps, and
 * later creations reuse it. The "TYPE" argument becomes the adapter's visibility filter. On
 * recreation, onCreateView skips loading, and onActivityCreated restores apps, selection, search
 * phrase, visibility, sort order and mode from the bundle that onSaveInstanceState writes. The
 * adapter's mode callback shows or hides the button, and a banner ad is added unless the user has
 * paid.
 */
package com.obsafen.apkextract.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsafen.apkextract.Application;
import com.obsafen.apkextract.R;
import com.obsafen.apkextract.adapter.AppAdapter;
import com.obsafen.apkextract.asyncTask.AppLoadTask;
import com.obsafen.apkextract.asyncTask.ExtractAppsTask;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Constant;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.android.publish.ads.banner.Banner;

import java.util.ArrayList;

public class AppFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {
    private String TAG = Constant.TAG + "_AllAppFrag";

    private AppAdapter mAdapter;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private Snackbar snackbar;
    /**
     * Visibility filter code read from the "TYPE" argument and passed to the adapter's
     * setVisibility after each fresh load.
     */
    private int type;

    public View onCreateView(LayoutInflater inflater, ViewGroup inContainer, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_allapps, null);
        setHasOptionsMenu(true);
        // getArguments() must be non-null here; if "TYPE" is absent, Bundle.getInt yields 0.
        type = getArguments().getInt("TYPE");
        mFab = view.findViewById(R.id.fab);
        // The button starts hidden and appears only once the adapter reports multi-selection mode
        // or a restored selection is non-empty.
        mFab.hide();
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task receives the selection list as it is at tap time; the callback below
                // runs when extraction finishes.
                new ExtractAppsTask(AppFragment.this.getActivity(), new ExtractAppsTask.OnAppExtractionDoneListener() {
                            @Override
                            public void onAppExtractionDone() {
                                // Clearing the selection and notifying redraws every row as
                                // unselected, so the same apps are not extracted twice by
                                // accident.
                                mAdapter.setSelectedApps(new ArrayList<App>());
                                mAdapter.notifyDataSetChanged();
                                Log.i(TAG, "apk extracted");
                                snackbar.show();
                            }
                        }
                        , mAdapter.getSelectedApps()).execute();
                // Hidden as soon as the task is started, not when it finishes.
                mFab.hide();
            }
        });
        // Created here, so it already exists before any tap can reach the done callback that shows
        // it; it is anchored to the button.
        snackbar = Snackbar.make(mFab, getString(R.string.msg_dialog_extract), Snackbar.LENGTH_LONG);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last row gets extra bottom space, and only while something is selected.
                // The space equals the theme's listPreferredItemHeightLarge, so the visible button
                // does not cover that row. mAdapter is read at layout time, after it is assigned
                // below.
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    if (mAdapter.getSelectedApps().size() > 0) {
                        TypedValue tv = new TypedValue();
                        getActivity().getTheme().resolveAttribute(R.attr.listPreferredItemHeightLarge, tv, true);
                        outRect.bottom = (int) tv.getDimension(getResources().getDisplayMetrics());
                    }
                }
            }
        };
        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter reports entering or leaving multi-selection mode; the button follows that
        // state.
        mAdapter = new AppAdapter(getActivity(), new AppAdapter.OnModeChangeListener() {
            @Override
            public void onModeChange(boolean multiSelectionMode) {
                if (multiSelectionMode)
                    mFab.show();
                else
                    mFab.hide();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Only a fresh creation loads data; a recreated fragment is refilled from the saved bundle
        // in onActivityCreated.
        if (savedInstanceState == null) {
            // A null cache means the list has not been loaded yet in this process.
            if (Application.mApps == null) {
                new AppLoadTask(getActivity(), new AppLoadTask.OnAppSearchFinishListener() {
                    @Override
                    public void onAppSearchFinish(ArrayList<App> apps) {
                        // Cached before filling the adapter, so the next creation takes the else
                        // branch and skips the scan.
                        Application.mApps = apps;
                        mAdapter.setApps(apps);
                        mAdapter.setVisibility(type);
                        // Called last, after apps and visibility are set, so the shown list is
                        // built from both.
                        mAdapter.makeVisibleAppList();
                    }
                }).execute();
            } else {
                mAdapter.setApps(Application.mApps);
                mAdapter.setVisibility(type);
                mAdapter.makeVisibleAppList();
            }
        }
        LinearLayout linearLayout = view.findViewById(R.id.banner);
        // Paid users get the banner container collapsed; others get a centred, full-width ad view
        // added to it.
        if(GlobalPreferenceManager.isPaid()){
            linearLayout.setVisibility(View.GONE);
        }else{
            Banner startAppBanner = new Banner(getActivity());
            LinearLayout.LayoutParams bannerParameters =
                    new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bannerParameters.gravity = Gravity.CENTER;
            linearLayout.addView(startAppBanner, bannerParameters);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is saved, so restoration does not depend on the static cache still being
        // populated.
        outState.putParcelableArrayList(Constant.BUNDLE_APPS, mAdapter.getApps());
        outState.putParcelableArrayList(Constant.BUNDLE_SELECTED_APPS, mAdapter.getSelectedApps());
        outState.putString(Constant.BUNDLE_SEARCH_PHRASE, mAdapter.getSearchPhrase());
        outState.putInt(Constant.BUNDLE_VISIBILITY, mAdapter.getVisibility());
        outState.putInt(Constant.BUNDLE_SORT_ORDER, mAdapter.getSortOrder());
        outState.putInt(Constant.BUNDLE_MODE, mAdapter.getMode());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Apps and selection are restored first, then search, visibility, sort and mode.
        // makeVisibleAppList runs once at the end, so the restored list reflects all of them.
        if (savedInstanceState != null) {
            ArrayList<App> appArrayList = savedInstanceState.getParcelableArrayList(Constant.BUNDLE_APPS);
            ArrayList<App> selectedAppList = savedInstanceState.getParcelableArrayList(Constant.BUNDLE_SELECTED_APPS);
            if (appArrayList != null)
                mAdapter.setApps(appArrayList);
            if (selectedAppList != null) {
                mAdapter.setSelectedApps(selectedAppList);
                // The button was hidden in onCreateView, so it is shown again only when the
                // restored selection has items.
                if (selectedAppList.size() > 0)
                    mFab.show();
            }
            String searchPhrase = savedInstanceState.getString(Constant.BUNDLE_SEARCH_PHRASE, "");
            mAdapter.setSearchPhrase(searchPhrase);
            // Missing keys fall back to showing all apps, alphabetical order and extract mode.
            mAdapter.setVisibility(savedInstanceState.getInt(Constant.BUNDLE_VISIBILITY, AppAdapter.VISIBILITY_SHOW_ALL_APPS));
            mAdapter.setSortOrder(savedInstanceState.getInt(Constant.BUNDLE_SORT_ORDER, AppAdapter.SORT_ORDER_ALPHA));
            mAdapter.setMode(savedInstanceState.getInt(Constant.BUNDLE_MODE, AppAdapter.MODE_EXTRACT));
            mAdapter.makeVisibleAppList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        // search_src_text is the id of the text field inside the AppCompat SearchView; its text
        // and hint are made white.
        EditText txtSearch = mSearchView.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(getResources().getColor(R.color.colorWhite));
        txtSearch.setHintTextColor(getResources().getColor(R.color.colorWhite));
        mSearchView.setOnQueryTextListener(listener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones this switch does not handle.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Select all takes the currently visible apps, so apps hidden by the search or
                // visibility filter stay unselected.
                mAdapter.setSelectedApps(mAdapter.getVisibleApps());
                mAdapter.notifyDataSetChanged();
                mFab.show();
                break;
            case R.id.action_select_none:
                mAdapter.setSelectedApps(new ArrayList<App>());
                mAdapter.notifyDataSetChanged();
                mFab.hide();
                break;
            case R.id.action_sort: {
                // The popup is anchored to the toolbar's sort action view, found in the activity.
                View menuItemView = getActivity().findViewById(R.id.action_sort);
                PopupMenu popupMenu = new PopupMenu(getActivity(), menuItemView);
                popupMenu.inflate(R.menu.sort_order);
                popupMenu.setOnMenuItemClickListener(this);
                popupMenu.show();
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each sort option stores the order and rebuilds the visible list; any other item returns
        // false.
        switch (item.getItemId()) {
            case R.id.action_sort_alphabetically:
                mAdapter.setSortOrder(AppAdapter.SORT_ORDER_ALPHA);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_alphabetically_reverse:
                mAdapter.setSortOrder(AppAdapter.SORT_ORDER_ALPHA_REVERSE);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_size:
                mAdapter.setSortOrder(AppAdapter.SORT_ORDER_SIZE);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_size_reverse:
                mAdapter.setSortOrder(AppAdapter.SORT_ORDER_SIZE_REVERSE);
                mAdapter.makeVisibleAppList();
                return true;
        }
        return false;
    }

    /**
     * Submitting does nothing extra; every text change refilters the list at once, so an empty
     * query shows the unfiltered list.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            mAdapter.setSearchPhrase(newText);
            mAdapter.makeVisibleAppList();
            return false;
        }
    };

    /**
     * In selection mode, the back press clears the selection, hides the button and returns true to
     * mark it handled; otherwise it returns false.
     */
    public boolean onBackPressed() {
        if (mAdapter.getMode() == AppAdapter.MODE_SELECT) {
            mAdapter.setSelectedApps(new ArrayList<App>());
            mAdapter.notifyDataSetChanged();
            mFab.hide();
            return true;
        }
        return false;
    }
}
