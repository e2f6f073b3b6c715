// Stand-in for the Play Games sign-in base activity, since Play Games is not served here: sign-in needs no account and always succeeds.
package gameservices.common.auth.base.ui;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GameServicesActivity extends FragmentActivity {
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private boolean signedIn;

    protected GoogleApiClient getApiClient() {
        return apiClient;
    }

    protected boolean isSignedIn() {
        return signedIn;
    }

    protected void signIn() {
        signedIn = true;
        onSignInSucceeded();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
