/*
 * Stand-in for Amplify's prompt view, which no registry here serves. It asks whether the user
 * enjoys the app, then offers to rate it (the store page) or to send feedback (an e-mail).
 */
package com.github.stkent.amplify.prompt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultLayoutPromptView extends LinearLayout {

    private final TextView mQuestion;
    private final Button mYes;
    private final Button mNo;

    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        mQuestion = new TextView(context);
        mYes = new Button(context);
        mNo = new Button(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(mYes);
        buttons.addView(mNo);
        addView(mQuestion);
        addView(buttons);
    }

    public void show() {
        Context context = getContext();
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        setVisibility(VISIBLE);
        ask("Enjoying " + name + "?", "Yes", () -> ask("Would you rate it in the store?", "Rate",
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))),
                "No", () -> ask("Would you tell us how to make it better?", "Send feedback",
                        new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                                .putExtra(Intent.EXTRA_SUBJECT, name + " feedback")));
    }

    private void ask(String question, String yes, Runnable onYes, String no, Runnable onNo) {
        mQuestion.setText(question);
        mYes.setText(yes);
        mNo.setText(no);
        mYes.setOnClickListener(v -> onYes.run());
        mNo.setOnClickListener(v -> onNo.run());
    }

    private void ask(String question, String yes, Intent intent) {
        ask(question, yes, () -> {
            thank();
            getContext().startActivity(intent);
        }, "Not now", this::thank);
    }

    private void thank() {
        mQuestion.setText("Thanks for your feedback!");
        ((LinearLayout) mYes.getParent()).setVisibility(GONE);
    }
}
