/*
 * Sets the app language through LangHelper and checks, after each change, the Resources
 * configuration locale and the language name it shows.
 */
package com.fenvinor.applibs.common.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LangHelperTest {

    @Test
    public void chosenLanguageIsKeptAndAppliedToTheLocale() {
        Application app = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);
        // With no stored choice, the language comes from the default locale: here "en" from
        // Locale.US.
        assertEquals("en", LangHelper.getLanguage(app));

        LangHelper.setLanguage(app, "de");
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Deutsch", LangHelper.getCurrentAppLanguage(app));

        // The code "tw" maps to Locale.TRADITIONAL_CHINESE, not to a language code of its own.
        LangHelper.setLanguage(app, "tw");
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
        assertEquals("繁體中文", LangHelper.getCurrentAppLanguage(app));

        // A new start reads the kept choice.
        LangHelper.switchLanguage(app, Locale.US);
        // switchLanguage did not replace the choice stored by setLanguage, so initLanguage puts
        // "tw" back.
        LangHelper.initLanguage(app);
        assertEquals(Locale.TRADITIONAL_CHINESE, app.getResources().getConfiguration().locale);
    }
}
