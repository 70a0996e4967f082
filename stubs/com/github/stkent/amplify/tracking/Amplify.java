/*
 * Stand-in for Amplify, which no registry here serves: it keeps no usage rules, so the feedback
 * prompt is always ready and shows when asked.
 */
package com.github.stkent.amplify.tracking;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;

public class Amplify {

    private static final Amplify sharedInstance = new Amplify();

    public static Amplify getSharedInstance() {
        return sharedInstance;
    }

    public void promptIfReady(DefaultLayoutPromptView promptView) {
        promptView.show();
    }
}
