/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one content frame whose fragment
 * changes with the chosen drawer item. Each drawer selection goes through
 * onNavigationItemSelected, including the first one made programmatically on a fresh start. The
 * back key is offered to the fragments before the activity handles it. The stored paid flag
 * decides three things: whether the buy item is shown, whether ad hooks run, and whether a
 * PurchaseHelper is created. The helper's listener sets that flag when the purchase history
 * contains the full-version item.
 */
package com.obsafen.apkextract.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obsafen.apkextract.R;
import com.obsafen.apkextract.adapter.AppAdapter;
import com.obsafen.apkextract.fragment.AppFragment;
import com.obsafen.apkextract.fragment.BaseFragment;
import com.obsafen.apkextract.fragment.BuyFragment;
import com.obsafen.apkextract.fragment.ExtractedAppFragment;
import com.obsafen.apkextract.fragment.FeedbackFragment;
import com.obsafen.apkextract.fragment.SettingsFragment;
import com.obsafen.apkextract.inappbilling.PurchaseHelper;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.google.android.material.navigation.NavigationView;
import com.kobakei.ratethisapp.RateThisApp;
import com.startapp.android.publish.adsCommon.StartAppAd;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    /**
     * Ad object bound to this activity. The only shown use is in onBackPressed, and only while the
     * paid flag is false.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Stays null when the paid flag is already set, because onCreate creates it only for unpaid
     * users. The listener's onServiceConnected reads this field.
     */
    PurchaseHelper purchaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        //--Set-Toolbar---------
        mToolbar = findViewById(R.id.toolbar);
        // The title is shown in this custom TextView inside the toolbar. The built-in action bar
        // title is switched off below, so setToolbarText is the only way the title changes.
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //--drawer--------------
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        // Links the drawer to the toolbar's navigation button so that tapping it opens and closes
        // the drawer. The overridden callbacks only call super and add no behaviour.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(BaseActivity.this, drawerLayout, mToolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Makes the toolbar's drawer icon match whether the drawer is currently open or closed.
        actionBarDrawerToggle.syncState();
        //----------------------

        if (savedInstanceState == null) { // a recreated activity keeps the fragment it had
            // performIdentifierAction sends this item through onNavigationItemSelected. A first
            // launch therefore sets the toolbar title and loads the user-installed app list
            // exactly as a tap would.
            navigationView.setCheckedItem(R.id.nav_item_installed);
            navigationView.getMenu().performIdentifierAction(R.id.nav_item_installed, 0);
        }

        View headerView = navigationView.getHeaderView(0);
        TextView navTitle = headerView.findViewById(R.id.name);
        navTitle.setText(getResources().getText(R.string.app_name));

        //--Rate Dialog---------
        Menu menu = navigationView.getMenu();
        // Sets the conditions under which RateThisApp's automatic dialog may appear; onStart
        // checks them each time the activity starts.
        RateThisApp.init(new RateThisApp.Config(5, 5));
        //---------------------

        //--hide the buy option if user has already purchased it
        if(!GlobalPreferenceManager.isPaid()) {  //user hasn't purchased the full version
            // Unpaid users get the StartApp splash ad disabled; paid users have the buy item
            // hidden instead. The decision is made only here, so a change to the paid flag shows
            // up only after the activity is created again.
            StartAppAd.disableSplash();
        } else {
            menu.findItem(R.id.nav_item_buy).setVisible(false);
        }

        if(!GlobalPreferenceManager.isPaid()) { //only initialize the helper if it hasn't been purchased
            // The listener is built before the helper is assigned, but its callbacks read
            // purchaseHelper through the enclosing activity.
            purchaseHelper = new PurchaseHelper(this, getPurchaseHelperListener());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Checks the tapped item so the drawer highlights the screen now showing.
        if (!menuItem.isChecked()) {
            menuItem.setChecked(true);
        }

        Fragment fragment;
        Bundle bundle;
		// The toolbar title is set from the menu item's title for every item, including rate and
		// unknown items that do not change the fragment.
		setToolbarText(menuItem.getTitle().toString());
        drawerLayout.closeDrawers();

		// A transaction is started for every item but committed only by the cases that swap the
		// fragment. The rate and default cases leave it uncommitted.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (menuItem.getItemId()) {
            case R.id.nav_item_installed:
                fragment = new AppFragment();
                bundle = new Bundle();
                // The TYPE argument carries one of AppAdapter's visibility constants. The three
                // app-list items differ only in this value: user apps here, then system apps, then
                // all apps.
                bundle.putInt("TYPE", AppAdapter.VISIBILITY_SHOW_USER_APPS);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

            case R.id.nav_item_system:
                fragment = new AppFragment();
                bundle = new Bundle();
                bundle.putInt("TYPE", AppAdapter.VISIBILITY_SHOW_SYSTEM_APPS);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

            case R.id.nav_item_all:
                fragment = new AppFragment();
                bundle = new Bundle();
                bundle.putInt("TYPE", AppAdapter.VISIBILITY_SHOW_ALL_APPS);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

            case R.id.nav_item_extract:
                fragment = new ExtractedAppFragment();
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

            case R.id.nav_item_settings:
                fragment = new SettingsFragment();
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

            case R.id.nav_item_feedback:
                fragment = new FeedbackFragment();
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

			case R.id.nav_item_rate:
				// Shows the rating dialog on demand and leaves the current fragment in place.
				RateThisApp.showRateDialog(this);
				return true;

            case R.id.nav_item_buy:
                fragment = new BuyFragment();
                fragmentTransaction.replace(R.id.frame, fragment).commit();
                return true;

			default:
				// Ids not handled above show a toast but still return true, so the item is still
				// shown as selected.
				Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
				return true;
		}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Monitor launch times and interval from installation
        RateThisApp.onStart(this);
        // If the criteria is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }


    public void setToolbarText(String name) {
        mToolbarTitle.setText(name);
    }

    @Override
    public void onBackPressed() {
        // Gives each BaseFragment held by the fragment manager a chance to consume the back press,
        // in the manager's order, and stops at the first one that returns true.
        boolean result = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                result = baseFragment.onBackPressed();
                if (result) {
                    break;
                }
            }
        }

        if (!result) {
            // Only when no fragment consumed the press does the activity finish, and for unpaid
            // users the ad object also gets the back event.
            super.onBackPressed();
            //startapp
            if(!GlobalPreferenceManager.isPaid()) {  //user hasn't purchased the full version
                startAppAd.onBackPressed();
            }
        }
    }

    /**
     * Only onServiceConnected and onPurchasehistoryResponse do anything; the SKU-details and
     * purchases-updated callbacks are empty.
     */
    public PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {

        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {
                // Once billing connects, asks the helper for purchased items of the "inapp" type.
                purchaseHelper.getPurchasedItems("inapp");
            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetails) {

            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                
            }

            @Override
            public void onPurchasehistoryResponse(List<Purchase> purchaseHistoryRecordList) {
                // A null or empty history changes nothing.
                if(purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
                    for (int index = 0; index < purchaseHistoryRecordList.size(); index++) {
                        // compareTo returning 0 means an exact string match with the full-version
                        // SKU. The paid flag is set and a toast is shown once for each matching
                        // record.
                        if(purchaseHistoryRecordList.get(index).getSku().compareTo("full_version_app") == 0) {
                            GlobalPreferenceManager.setPaid(true);
                            // The user is asked to restart because the menu, ad and helper
                            // decisions based on the paid flag are made only in onCreate.
                            Toasty.info(getApplicationContext(), "Please restart the app to make full version", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

    }

}
