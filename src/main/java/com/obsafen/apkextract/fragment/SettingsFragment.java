/*
 * Shows and edits the folder where extracted APK files are saved, keeping it in
 * GlobalPreferenceManager. onCreateView fills the path label from the stored value and adds an ad
 * banner unless the user has paid. One button resets the folder to the default under external
 * storage. The other opens a directory picker with request code FILE_CODE, and onActivityResult
 * writes the chosen path to both the label and the stored setting so the two stay in sync.
 */
package com.obsafen.apkextract.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.obsafen.apkextract.utils.Constant;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.startapp.android.publish.ads.banner.Banner;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private AppCompatButton btnDefault,btnEdit;
    private TextView tvPath;
    private String TAG=Constant.TAG+"_SettingsFragment";
    private int FILE_CODE=1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_settings, null);
        tvPath=rootView.findViewById(R.id.tvPath);
        // The reset-to-default button is the view whose id is btnCancel.
        btnDefault=rootView.findViewById(R.id.btnCancel);
        btnEdit=rootView.findViewById(R.id.btnEdit);
        btnDefault.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // Shows an empty label until a path has been saved, since getNewPath returns "" for a
        // missing key.
        tvPath.setText(GlobalPreferenceManager.getNewPath());



        LinearLayout layout=rootView.findViewById(R.id.banner);
        // Paid users get the banner container hidden entirely; otherwise a new banner is built
        // each time the view is created.
        if (GlobalPreferenceManager.isPaid()){
            layout.setVisibility(View.GONE);
        }else {
            Banner banner = new Banner(getActivity());
            LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adParam.gravity = Gravity.CENTER;
            layout.addView(banner, adParam);
        }


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the two buttons; clicks from any other view
        // do nothing.
        if (v==btnDefault){
            // The default is the external storage root plus FOLDER_PATH, e.g. /storage/emulated/0
            // becomes /storage/emulated/0/ApkExtract.
            String defPath=Environment.getExternalStorageDirectory() + Constant.FOLDER_PATH;
            GlobalPreferenceManager.setNewPath(defPath);
            tvPath.setText(defPath);
        }
        else if (v==btnEdit){
            Intent i = new Intent(getActivity(), FilePickerActivity.class);
            // Single directory selection, creating new folders allowed
            i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
            i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, true);
            i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_DIR);

            // Start browsing at the external storage root
            i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

            // The chosen folder comes back in onActivityResult under this same FILE_CODE.
            startActivityForResult(i, FILE_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the saved path unchanged.
        if (requestCode == FILE_CODE && resultCode == Activity.RESULT_OK) {
            // Reads the multiple-selection flag from the result intent; if the extra is absent it
            // defaults to false and the single-result branch runs.
            if (!data.getBooleanExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false)) {
                Uri uri = data.getData();
                Log.i(TAG,uri.getPath());


                tvPath.setText(uri.getPath());
                GlobalPreferenceManager.setNewPath(uri.getPath());
            }
        }
    }
}
