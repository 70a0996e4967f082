/*
 * Stand-in for the tankery permission library, which no registry here serves: an activity,
 * started for a result, that asks for the permissions. It answers RESULT_OK once all are
 * granted; otherwise it shows the rationale (or, when the user asked not to be asked again,
 * the denied message) and answers RESULT_CANCELED.
 */
package me.tankery.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

public class PermissionRequestActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_RATIONALE = "rationale";
    private static final String EXTRA_DENIED_MESSAGE = "denied_message";

    public static void start(Activity activity, int requestCode, String[] permissions,
                             String rationale, String deniedMessage) {
        activity.startActivityForResult(new Intent(activity, PermissionRequestActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_RATIONALE, rationale)
                .putExtra(EXTRA_DENIED_MESSAGE, deniedMessage), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = checkSelfPermission(permissions[i]);
        }
        if (allGranted(results)) {
            answer(RESULT_OK);
        } else if (savedInstanceState == null) {
            requestPermissions(permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (allGranted(grantResults)) {
            answer(RESULT_OK);
            return;
        }
        boolean askAgain = false;
        for (String permission : permissions) {
            askAgain |= shouldShowRequestPermissionRationale(permission);
        }
        Toast.makeText(this, getIntent().getStringExtra(askAgain ? EXTRA_RATIONALE : EXTRA_DENIED_MESSAGE),
                Toast.LENGTH_LONG).show();
        answer(RESULT_CANCELED);
    }

    private static boolean allGranted(int[] results) {
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return results.length > 0;
    }

    private void answer(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
