/*
 * Builds the HTML page that shows a word and its meaning, and looks words up through a
 * WordDictionaryStore. If nothing is found, it keeps retrying with the word shortened from the
 * end. Page assembly inlines HTML snippets from the assets into the head and picks speaker links
 * from the entry's audio code. The class also produces dictionary and translation URLs from fixed
 * bases.
 */
package app.dictionary;

import android.content.Context;

import app.data.WordDictionaryStore;
import app.data.model.WordEntry;
import app.data.tts.ExtendedLocales;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WordPageBuilder {

    private Context context;

    public WordPageBuilder(Context ctx) {
        this.context = ctx;
    }

    /**
     * Reads the asset as UTF-8 and joins its non-blank lines with no separator, so line breaks
     * vanish. Any exception returns the text gathered so far, which is empty for a missing or
     * empty asset.
     */
    private String readAssetText(String fileName){
        BufferedReader in = null;
        StringBuffer text = new StringBuffer();
        try{
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line = in.readLine();
            if(!line.trim().isEmpty())
                text.append(line);
            // reading ends when readLine returns null and trim() throws into the catch below
            while(line != null){
                line = in.readLine();
                if(!line.trim().isEmpty())
                    text.append(line);
            }
        } catch(Exception ex){
            //ignore exception
        } finally{
            if(in != null) {
                try{
                    in.close();
                } catch (Exception e) {
                    //ignore exception
                }
            }
        }
        return text.toString();
    }

    /**
     * The audio code picks the speaker links. "en" adds xsoundword:1 beside the word. "tm" adds
     * xsoundword2:2, and non-"en" codes add xmeanword:2 to the meaning; both links, like
     * xmeanword2:2 for "en", also require ExtendedLocales.LOCALE_NONE to be non-null.
     */
    public String buildHtml(WordEntry objWord){
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html> <html> <head>");
        sb.append(readAssetText("jquery.html"));
        sb.append(readAssetText("worddescription.html"));
        sb.append("<style type='text/css'>.con{ font-size: 20px !important; } div.pp{ font-size:16px !important; }</style>");
        sb.append("</head>");
        sb.append("<body class='con' style='direction:ltr'>");

        sb.append("<div class='word'>");
        sb.append(objWord.tamil);
        if(objWord.audio.equals("en")) {
            sb.append("<a style='margin-left: 10px;' href='xsoundword:1'><img src='images/buttons/btnSpeaker.png' alt='' width='30' /></a>");
        } else if(objWord.audio.equals("tm")&&ExtendedLocales.LOCALE_NONE != null) {
            sb.append("<a style='margin-left: 10px;' href='xsoundword2:2'><img src='images/buttons/btnSpeaker.png' alt='' width='30' /></a>");
        }
        sb.append("</div>");

        sb.append("<img src='images/iphone_under_word_blue_line.png' alt='' width='238' height='2' />");

        sb.append("<div class='mean'>");
        // Each '#' in the meaning becomes a div with class bot, before the bracket tags are
        // converted.
        String mean = objWord.english.replace("#", "<div class='bot'></div>");
        mean = applyTags(mean);

        if(!objWord.audio.equals("en"))
            sb.append("<a style='margin-right: 10px;' href='xmeanword:2'><img src='images/buttons/btnSpeaker.png' alt='' width='30' /></a><br />");
        else if(ExtendedLocales.LOCALE_NONE != null)
            sb.append("<a style='margin-right: 10px;' href='xmeanword2:2'><img src='images/buttons/btnSpeaker.png' alt='' width=30' /></a><br />");
        sb.append(mean).append("<br /><br /><br /><br /></div><br /><br /> </body>");
        return sb.toString();
    }

    /**
     * [p] and [s] open divs with classes pp and sp, and [/] closes either. For example,
     * "[p]noun[/]" becomes <div class="pp">noun</div>.
     */
    public String applyTags(String mean) {
        mean = mean.replace("[p]", "<div class=\"pp\">");
        mean = mean.replace("[/]", "</div>");
        mean = mean.replace("[s]", "<div class=\"sp\">");
        return mean;
    }

    /**
     * When useWordReference is true, the word is appended to the path; otherwise it replaces the
     * %@ placeholder in the query string. The word is inserted as given.
     */
    public String buildDictionaryUrl(String word, Boolean useWordReference) {
        String url = useWordReference ?
                "http://www.wordreference.com/definition/" :
                "http://dsalsrv02.uchicago.edu/cgi-bin/romadict.pl?query=%@&table=fabricius";
        if(useWordReference) {
            word = url + word;
        } else {
            word = url.replace("%@", word);
        }
        return word;
    }

    public String getTranslateBaseUrl() {
        return "https://translate.google.com/m/translate#";
    }

    public WordEntry lookupWord(String word, String lang, WordDictionaryStore store) {
        // \W+ without Unicode flags removes every character outside [a-zA-Z0-9_]. A word with none
        // of those becomes empty and returns null.
        word = word.replaceAll("\\W+", "");
        Logger.log("Clean Word: " + word + " T : " + lang);
        if(word.length() < 1) {
            return null;
        }

        WordEntry entry = new WordEntry();
        entry.tamil = word;
        entry.english = "";

        // The audio code is set to the opposite of the lookup language: "en" gives "tm", anything
        // else gives "en".
        if(lang.equals("en")) {
            entry.audio = "tm";
        } else {
            entry.audio = "en";
        }

        // Success is judged only by entry.english becoming non-empty. The lookup runs with false
        // first, then with true.
        store.lookupMeaning(entry, false);
        if(entry.english.length() <= 0) {
            store.lookupMeaning(entry, true);
        }
        if(entry.english.length() <= 0) {
            // Drops the last character and retries, up to five times, stopping early once the word
            // is 2 characters or fewer. "walking" tries walkin, walki, walk, wal and wa. The entry
            // is returned with the shortened word even when no meaning was found.
            for(int i = 0; i < 5; i++) {
                entry.tamil = entry.tamil.substring(0, entry.tamil.length() - 1);

                store.lookupMeaning(entry, true);
                if(entry.english.length() > 0) {
                    return entry;
                } else if(entry.tamil.length() <= 2) {
                    return entry;
                }
            }
        }
        return entry;
    }
}
