/*
 * Keeps unlock flags and per-id trial counters in the private preference file "xixyrxi957". The
 * constructor fills the public flag fields through loadUnlocks, and unlock writes a flag and
 * reloads them, so the fields match the preferences as of the last load. Trial expiry depends only
 * on the stored counter, for ids 3, 5 and 6.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class TrialPrefs {

    public boolean mieUnlocked;
    public boolean vxiUnlocked;
    public boolean kfqUnlocked;
    public boolean nqrUnlocked;
    public boolean unlockAll;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public TrialPrefs(Context context) {
        prefs = context.getSharedPreferences("xixyrxi957", Context.MODE_PRIVATE);
        editor = prefs.edit();
        loadUnlocks();
    }

    public void loadUnlocks() {
        String kfqUnlockKey = "kfq";
        String xruUnlockKey = "xru";
        String nqrUnlockKey = "nqr";
        String mieUnlockKey = "mie";
        String vxiUnlockKey = "vxi";

        String fkdUnlockKey = "fkd";

        unlockAll = prefs.getBoolean(fkdUnlockKey, false);

        kfqUnlocked = prefs.getBoolean(kfqUnlockKey, false);

        prefs.getBoolean(xruUnlockKey, false);

        nqrUnlocked = prefs.getBoolean(nqrUnlockKey, false);

        mieUnlocked = prefs.getBoolean(mieUnlockKey, false);

        vxiUnlocked = prefs.getBoolean(vxiUnlockKey, false);

        // When the fkd flag is set, the four per-feature flags are forced true whatever their own
        // keys hold.
        if (unlockAll) {
            kfqUnlocked = true;
            nqrUnlocked = true;
            mieUnlocked = true;
            vxiUnlocked = true;
        }

    }

    /**
     * The counter key is "ip_tr_" plus the id, so id 3 reads "ip_tr_3"; an unset counter is 0.
     */
    public int getTrialCount(int id) {
        return prefs.getInt("ip_tr_" + id, 0);
    }

    public void incrementTrial(int id) {
        int c = getTrialCount(id) + 1;
        editor.putInt("ip_tr_" + id, c);
        editor.commit();
        Logger.log(id + " trial " + c);
    }

    /**
     * Id 3 expires once its count exceeds 7, that is after the eighth increment; ids 5 and 6 after
     * the sixth; any other id never expires.
     */
    public boolean isTrialExpired(int id) {
        if (id == 3 && getTrialCount(id) > 7) {
            return true;
        } else if (id == 5 && getTrialCount(id) > 5) {
            return true;
        } else {
            if (id == 6 && getTrialCount(id) > 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids 1 to 6 map to the keys fkd, kfq, xru, nqr, mie and vxi; the flag is committed and
     * loadUnlocks runs again so the public fields update at once.
     */
    public void unlock(int id) {
        String idStr = "";

        switch (id) {
            case 1:
                idStr = "fkd";
                break;

            case 2:
                idStr = "kfq";
                break;

            case 3:
                idStr = "xru";
                break;

            case 4:
                idStr = "nqr";
                break;

            case 5:
                idStr = "mie";
                break;

            case 6:
                idStr = "vxi";
                break;

            default:
                break;
        }

        editor.putBoolean(idStr, true);
        editor.commit();
        loadUnlocks();

    }

}
