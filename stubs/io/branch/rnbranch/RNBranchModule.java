// Stand-in for Branch's React Native module (react-native-branch; Branch's service is not
// rebuilt): keeps the Branch instance and the link of the current session.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class RNBranchModule {
    private static Context branchInstance;
    private static Uri sessionLink;

    public static void getAutoInstance(Context context) {
        branchInstance = context.getApplicationContext();
    }

    /**
     * Ignores the activity and only records the link; Branch opens a session with its service.
     */
    public static void initSession(Uri uri, Activity reactActivity) {
        sessionLink = uri;
    }

    public static void reInitSession(Activity reactActivity) {
        initSession(reactActivity.getIntent().getData(), reactActivity);
    }

    public static Context getBranchInstance() {
        return branchInstance;
    }

    public static Uri getSessionLink() {
        return sessionLink;
    }
}
