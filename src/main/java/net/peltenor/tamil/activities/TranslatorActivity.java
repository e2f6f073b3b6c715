/*
 * The translator screen: shows the current translation that TranslatorStore keeps (both
 * languages and both texts) above the saved translations. A tapped row becomes the current
 * translation; the bookmark item saves the current one under Bookmarks.
 */
package net.peltenor.tamil.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import app.data.TranslatorStore;
import app.data.model.TranslationEntry;
import app.util.AppUtils;

import net.peltenor.tamil.R;
import net.peltenor.tamil.fragments.RecentTranslatorFragment;

public class TranslatorActivity extends BaseDrawerActivity
        implements RecentTranslatorFragment.RecentTranslationCallback {

    public TranslatorStore translationStore;
    private RecentTranslatorFragment recentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translationStore = new TranslatorStore(this);
        recentFragment = new RecentTranslatorFragment();
        showDrawerScreen(R.layout.activity_translator, recentFragment, "translator_tag");
        showTranslation();
    }

    private void showTranslation() {
        ((TextView) findViewById(R.id.original_txt)).setText(
                translationStore.getSourceLangName() + ": " + translationStore.getSourceText());
        ((TextView) findViewById(R.id.translation_txt)).setText(
                translationStore.getTargetLangName() + ": " + translationStore.getTargetText());
    }

    @Override
    public void onTranslationSelected(int position, Bundle bundle) {
        TranslationEntry entry = (TranslationEntry) bundle.getSerializable("transObject");
        translationStore.setSourceLang(entry.source, entry.sourceCode);
        translationStore.setTargetLang(entry.target, entry.targetCode);
        translationStore.setSourceText(entry.sourceText);
        translationStore.setTargetText(entry.translateText);
        showTranslation();
    }

    private void bookmarkTranslation() {
        String sourceText = translationStore.getSourceText();
        String targetText = translationStore.getTargetText();
        String targetLang = translationStore.getTargetLangName();
        TranslationEntry entry = translationStore.createTranslation(
                translationStore.formatDirection(targetLang, sourceText, targetText),
                translationStore.getSourceLangName(), targetLang,
                translationStore.getSourceLangCode(), translationStore.getTargetLangCode(),
                sourceText, targetText);
        translationStore.saveTranslation(entry, true);
        recentFragment.refresh();
        new AppUtils(this).showShortToast("Bookmarked!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_button, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_bookmark) {
            bookmarkTranslation();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            navigationDrawer.handleOptionsItem(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
