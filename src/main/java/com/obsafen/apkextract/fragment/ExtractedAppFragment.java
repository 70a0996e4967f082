/*
 * Lists APK files found under the output directory from GlobalPreferenceManager.getNewPath() and
 * shows them in an ExtractedAppAdapter, with the same search, sort, selection and banner handling
 * as the installed-app screen. Each file is read with PackageManager and turned into an App. Here
 * the floating action button deletes the selected files from storage and removes them from the
 * list. The directory is rescanned on every onCreateView, and no state is saved for recreation.
 */
package com.obsafen.apkextract.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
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

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.adapter.ExtractedAppAdapter;
import com.obsafen.apkextract.model.App;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractedAppFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {
    private ExtractedAppAdapter mAdapter;
    private ArrayList<App> mApps;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private FloatingActionButton mFab;
    private Snackbar mSnackbar;

    public View onCreateView(LayoutInflater inflater, ViewGroup inContainer, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_extractedapp, null);
        // Runs before the adapter is built, because mApps is needed further down.
        generateAppList();
        setHasOptionsMenu(true);
        mFab = view.findViewById(R.id.fab);
        mFab.hide();
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected file is deleted from disk by its stored path before the adapter
                // drops the rows.
                for (int i = 0; i < mAdapter.getSelectedApps().size(); i++) {
                    File file = new File(mAdapter.getSelectedApps().get(i).path);
                    file.delete();
                }
                // Called while the selection still holds the deleted apps; the selection is
                // cleared only afterwards.
                mAdapter.deleteItem();
                mAdapter.setSelectedApps(new ArrayList<App>());
                mFab.hide();
                mSnackbar.show();
            }
        });
        // Created before any tap can show it, anchored to the button.
        mSnackbar = Snackbar.make(mFab, getString(R.string.msg_dialog_delete), Snackbar.LENGTH_LONG);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // As on the installed-app screen, only the last row gets bottom space of
                // listPreferredItemHeightLarge, and only while a selection exists, so the button
                // does not hide it.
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
        mAdapter = new ExtractedAppAdapter(getActivity(), new ExtractedAppAdapter.OnModeChangeListener() {
            @Override
            public void onModeChange(boolean multiSelectionMode) {
                if (multiSelectionMode)
                    mFab.show();
                else
                    mFab.hide();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // An empty scan leaves the adapter's list untouched, but the visible list is still built.
        if (mApps.size() != 0)
            mAdapter.setApps(mApps);
        mAdapter.makeVisibleAppList();

        LinearLayout linearLayout = view.findViewById(R.id.banner);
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

    private void generateAppList() {
        // The directory path is read again on each call, so a changed output folder shows up on
        // the next view creation.
        List<File> files = getListFiles(new File(GlobalPreferenceManager.getNewPath()));
        mApps = getAppList(files);
    }

    // Collects all .apk files below the given directory, recursing into subdirectories.
    private List<File> getListFiles(File parentDir) {

        ArrayList<File> inFiles = new ArrayList<File>();

        // listFiles returns null when the path is not a readable directory, so a missing folder
        // yields an empty list.
        File[] files = parentDir.listFiles();

        if(files != null){
            for (File file : files) {

                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));

                } else {
                    // The suffix match is case-sensitive: "app.apk" is collected, but "app.APK" is
                    // not.
                    if (file.getName().endsWith(".apk")) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }

    private ArrayList<App> getAppList(List<File> paths) {
        ArrayList<App> appArrayList = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String archiveFilePath = paths.get(i).getAbsolutePath();
            final PackageManager pm = getActivity().getPackageManager();
            // Archives that PackageManager cannot parse return null and are skipped.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, 0);
            if (packageInfo == null)
                continue;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                // Points the application info at the archive itself, so the label and icon are
                // loaded from that file.
                packageInfo.applicationInfo.sourceDir = archiveFilePath;
                packageInfo.applicationInfo.publicSourceDir = archiveFilePath;
            }
            App tmpApp = new App();
            tmpApp.packageName = packageInfo.packageName;
            tmpApp.name = String.valueOf(pm.getApplicationLabel(packageInfo.applicationInfo));
            // A blank label falls back to the package name.
            if (tmpApp.name.isEmpty())
                tmpApp.name = tmpApp.packageName;
            tmpApp.icon = pm.getApplicationIcon(packageInfo.applicationInfo);
            // Archives carry no install or update time, so only the label prefixes are stored.
            tmpApp.installDate = "Install: ";
            tmpApp.updateDate = "Update: ";
            tmpApp.path = packageInfo.applicationInfo.sourceDir;
            // Size is the file length in bytes, which the size sort uses.
            tmpApp.size = paths.get(i).length();
            // The system flag comes from the archive's own application flags.
            tmpApp.systemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            appArrayList.add(tmpApp);
        }
        return appArrayList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        EditText txtSearch = mSearchView.findViewById(R.id.search_src_text);
        // Makes the search field's text and hint white.
        txtSearch.setTextColor(getResources().getColor(R.color.colorWhite));
        txtSearch.setHintTextColor(getResources().getColor(R.color.colorWhite));
        mSearchView.setOnQueryTextListener(listener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Select all takes only the apps that pass the current search filter.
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
                // The sort popup is anchored to the toolbar's sort action view.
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
        // Each option sets the sort order and rebuilds the visible list; unknown items return
        // false.
        switch (item.getItemId()) {
            case R.id.action_sort_alphabetically:
                mAdapter.setSortOrder(ExtractedAppAdapter.SORT_ORDER_ALPHA);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_alphabetically_reverse:
                mAdapter.setSortOrder(ExtractedAppAdapter.SORT_ORDER_ALPHA_REVERSE);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_size:
                mAdapter.setSortOrder(ExtractedAppAdapter.SORT_ORDER_SIZE);
                mAdapter.makeVisibleAppList();
                return true;
            case R.id.action_sort_size_reverse:
                mAdapter.setSortOrder(ExtractedAppAdapter.SORT_ORDER_SIZE_REVERSE);
                mAdapter.makeVisibleAppList();
                return true;
        }
        return false;
    }

    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Each keystroke refilters the list; submitting adds nothing.
            mAdapter.setSearchPhrase(newText);
            mAdapter.makeVisibleAppList();
            return false;
        }
    };

    public boolean onBackPressed() {
        // In selection mode, the back press only clears the selection and is marked handled;
        // otherwise it returns false.
        if (mAdapter.getMode() == ExtractedAppAdapter.MODE_SELECT) {
            mAdapter.setSelectedApps(new ArrayList<App>());
            mAdapter.notifyDataSetChanged();
            mFab.hide();
            return true;
        }
        return false;
    }
}
