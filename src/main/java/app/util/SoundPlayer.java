/*
 * Plays six short effect clips and speaks English or Tamil text through text-to-speech. The
 * SoundPool and its clip ids are static, so the first instance loads them and later instances
 * reuse them, while each instance creates its own speech engines whose ready flags are set later
 * by their init callbacks. A mute flag stored as an int in the preference file "xsndei1001" gates
 * every clip, and clip volume follows the ring stream. speak strips bracket markup, picks the
 * engine by language code and shows a toast when that engine is not ready.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Locale;

import app.data.tts.ExtendedLocales;
import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.BaseDrawerActivity;
import net.peltenor.tamil.widgets.ProgressDialog2;

public class SoundPlayer {

    /**
     * Created by the first constructor and shared by every instance; soundIds holds the load
     * results in order click, correct, wrong, won, dead, timeout, matching the play methods.
     */
    private static SoundPool soundPool;
    private static int[] soundIds;
    private Context context;

    public SoundPlayer(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("xsndei1001", Context.MODE_PRIVATE);
        editor = prefs.edit();

        if (soundPool == null) {
            // At most two clips play at the same time, on the music stream.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            soundIds = new int[6];
            // Loading is asynchronous, so a play call right after the first construction may be
            // silent until the clip has loaded.
            soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
            soundIds[1] = soundPool.load(context, R.raw.correct_letter, 1);
            soundIds[2] = soundPool.load(context, R.raw.wrong_number, 1);
            soundIds[3] = soundPool.load(context, R.raw.user_won, 1);
            soundIds[4] = soundPool.load(context, R.raw.user_dead, 1);
            soundIds[5] = soundPool.load(context, R.raw.timeout, 1);
            Logger.log("Sound Pool Object Created");
        }

        new ProgressDialog2(context);

        // Engine setup is asynchronous, so englishReady stays false until onInit succeeds and the
        // language is available. speak checks this flag before speaking.
        englishTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int code) {
                if (code == TextToSpeech.SUCCESS) {
                    // Missing data or an unsupported language leaves englishReady false, so speak
                    // shows the unavailable toast instead.
                    int result = englishTts.setLanguage(Locale.US);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    } else {
                        englishReady = true;
                    }
                }
            }

        });

        // Without a Tamil locale no Tamil engine is created, so tamilTts stays null and tamilReady
        // stays false.
        if (ExtendedLocales.tamilLocale != null) {
            tamilTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int code) {
                    if (code == TextToSpeech.SUCCESS) {
                        int result = tamilTts.setLanguage(ExtendedLocales.tamilLocale);
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        } else {
                            tamilReady = true;
                        }
                    }
                }

            });
        }
    }

    private TextToSpeech englishTts;
    private TextToSpeech tamilTts;

    private boolean tamilReady;
    private boolean englishReady;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * commit writes synchronously, so isMuted sees the new value on its next call.
     */
    private void saveSetting(String key, int value) {
        Logger.log("Category: " + key + " Value: " + value);
        editor.putInt(key, value);
        editor.commit();
    }

    private void showTtsMissingToast() {
        Toast.makeText(
                context,
                "Please download Tamil language TTS in Settings-> Langauges and input -> Text to Speech options",
                Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("deprecation")
    private void speakText(String text, String lang) {
        // Any code other than "en" picks tamilTts; speak only routes here when the matching ready
        // flag is set, so the chosen engine exists.
        TextToSpeech tts;
        if (lang.equalsIgnoreCase("en")) {
            tts = englishTts;
        } else {
            tts = tamilTts;

        }
        // New text interrupts whatever is already being spoken.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Returns 0 when the key is absent, and also when reading it throws, such as when the stored
     * value is not an int.
     */
    public int getSetting(String key) {

        int value = 0;
        try {
            value = prefs.getInt(key, 0);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return value;

    }

    /**
     * Any non-zero value counts as muted; an unset key reads as 0, so sound is on by default.
     */
    public boolean isMuted() {
        String class1 = "sound_mute";

        return getSetting(class1) != 0 ? true : false;
    }

    public void mute() {
        String class1 = "sound_mute";
        saveSetting(class1, 1);

    }

    public void unmute() {
        String class1 = "sound_mute";
        saveSetting(class1, 0);
    }

    /**
     * Ratio of the current ring volume to its maximum, so 5 of 7 gives about 0.71; muted returns
     * 0.
     */
    private float getVolume() {
        if (isMuted())
            return 0;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        return volume / streamMaxVolume;
    }

    /**
     * Each play method returns early when muted, otherwise plays its clip once at priority 1 and
     * normal rate, reading the volume separately for left and right.
     */
    public void playButtonClick() {
        if (isMuted())
            return;
        soundPool.play(soundIds[0], getVolume(), getVolume(), 1, 0, 1f);

    }

    public void playCorrect() {
        if (isMuted())
            return;
        soundPool.play(soundIds[1], getVolume(), getVolume(), 1, 0, 1f);

    }

    public void playWrong() {
        if (isMuted())
            return;
        soundPool.play(soundIds[2], getVolume(), getVolume(), 1, 0, 1f);
    }

    public void playWon() {
        if (isMuted())
            return;
        soundPool.play(soundIds[3], getVolume(), getVolume(), 1, 0, 1f);

    }

    public void playDead() {
        if (isMuted())
            return;
        soundPool.play(soundIds[4], getVolume(), getVolume(), 1, 0, 1f);

    }

    public void playTimeout() {
        if (isMuted())
            return;
        soundPool.play(soundIds[5], getVolume(), getVolume(), 1, 0, 1f);
    }

    // Strips [s]...[/] and [p]...[/] markup; [p] blocks leave a '#' separator behind.
    private String preprocessText(String text) {
        // Edits happen in place; after each deletion i is reset to -1 so the scan restarts at the
        // start of the shortened text, and text with no tags comes back unchanged.
        StringBuffer sb = new StringBuffer(text);
        char tagChar = ' ', closeChar = ' ';
        int leftBracket = -1;
        int rightBracket = -1;
        boolean hasHash = false;

        for (int i = 0; i < sb.length(); i++) {

            if (sb.charAt(i) == '[') {
                int ind = 1;
                if (i + ind < sb.length()) {
                    tagChar = sb.charAt(i + ind);
                }

                ind = 2;
                if (i + ind < sb.length()) {
                    closeChar = sb.charAt(i + ind);
                }

                // Only "[s]" and "[p]" open a block. tagChar and closeChar are reset afterwards so characters
                // left from an earlier '[' cannot match a later one.
                if ((tagChar == 's' || tagChar == 'p') && closeChar == ']') {
                    if (tagChar == 'p')
                        hasHash = true;
                    leftBracket = i;
                    tagChar = closeChar = '0';
                } else if (tagChar == '/' && closeChar == ']') {
                    tagChar = closeChar = '0';
                    rightBracket = i + 2;
                }
            }

            // Example "[p]ab[/]c": the open tag sets leftBracket to 0, the close tag at index 5
            // sets rightBracket to 7, '#' is inserted at 8, rightBracket becomes 8, and deleting 0
            // to 8 leaves "#c". Without [p] no '#' is added, so "[s]ab[/]c" becomes "c".
            if (leftBracket >= 0 && rightBracket >= 0) {
                if (hasHash) {
                    sb.insert(rightBracket + 1, "#");
                    hasHash = false;
                }
                rightBracket += 1;
                try {
                    sb.delete(leftBracket, rightBracket);
                    leftBracket = -1;
                    rightBracket = -1;
                    i = -1;
                } catch (Exception e) {
                    // If delete throws, the scan stops and the text as edited so far is returned.
                    Logger.log(e.toString());
                    break;
                }
            }
        }

        return sb.toString();
    }

    public void speak(String text, String lang) {

        // The cast throws ClassCastException unless this player was built with a
        // BaseDrawerActivity context.
        BaseDrawerActivity activity = (BaseDrawerActivity) context;
        // Only the part before the first '#' is processed. A '#' left by a "[p]" block then splits
        // the result, and the first non-empty piece is spoken. Example: "[p]x[/]y" -> "#y" -> "y".
        // A lone "[p]x[/]" leaves only "#", which splits into nothing: nothing is left to speak.
        text = preprocessText(text.split("#")[0]);
        String[] parts = text.split("#");
        if (parts.length > 1) {
            text = parts[0].equals("") ? parts[1] : parts[0];
        } else {
            text = parts.length == 0 ? "" : parts[0];
        }
        Logger.log("Play Text: " + text);

        // The codes "en" and "tm" match regardless of case, and the call below passes them on in
        // lower case.
        if ((lang.equalsIgnoreCase("en") && englishReady) || (lang.equalsIgnoreCase("tm") && tamilReady)) {

            speakText(text, lang.equalsIgnoreCase("en") ? "en" : "tm");

        } else if (lang.equalsIgnoreCase("tm") && ExtendedLocales.tamilLocale != null && !tamilReady) {
            // Reached only when a Tamil locale exists but its engine has not become ready.
            showTtsMissingToast();
        } else {
            // Every other case, including an unknown code or an English engine that is not ready,
            // gets the short toast; "tm" adds a "Tamil " prefix.
            String msg = lang.equalsIgnoreCase("tm") ? "Tamil " : "";
            msg += "Pronunciation is not available!";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
