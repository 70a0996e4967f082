/*
 * Shows the feedback screen with an Amplify rating prompt and a banner ad that is hidden for paid
 * users.
 */
package com.obsafen.apkextract.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.preference.GlobalPreferenceManager;
import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;
import com.github.stkent.amplify.tracking.Amplify;
import com.startapp.android.publish.ads.banner.Banner;

public class FeedbackFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_feedback, null);
        // The prompt is requested only on first creation, not after recreation, and only if
        // Amplify's shared instance finds its conditions met.
        if(savedInstanceState == null) {
            DefaultLayoutPromptView promptView = view.findViewById(R.id.prompt_view);
            Amplify.getSharedInstance().promptIfReady(promptView);
        }
        LinearLayout linearLayout = view.findViewById(R.id.banner);
        // Paid users get the banner container collapsed; others get a centred, full-width ad view.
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
}
