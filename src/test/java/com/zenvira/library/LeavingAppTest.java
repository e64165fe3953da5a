/*
 * Checks the static CoreActivity calls that start other apps' screens (a browser view, the app
 * settings page, share and mail choosers) and the read of the link that launched the app. Each
 * check makes one call and then pops the next started intent from the Robolectric shadow, so a
 * null means that call started nothing. Attachments become content URIs through FileProvider, and
 * the root names files, cache and pictures appear in the expected URIs.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Spanned;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The calls that hand the player to another app, and the link that opened this one. */
public class LeavingAppTest extends AppTestBase {
    /**
     * Base of every shared URI. The authority is the app's package plus ".fileprovider", and the
     * segment after it names which configured root matched the file.
     */
    private static final String PROVIDER = "content://com.zenvira.cardcounter.free.fileprovider/";

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider caches its roots per authority, but every test has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openUrlAndAppSettingsStartTheirScreens() {
        start("log");
        // An empty URL starts no activity.
        CoreActivity.openURL("");
        assertNull(nextStarted());
        CoreActivity.openURL("https://example.com/rules");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.com/rules"), browser.getData());

        CoreActivity.openAppSettings();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.zenvira.cardcounter.free"), settings.getData());
        // Only these three bits are compared, through the mask on the next assertion, so any other
        // flags the call sets do not fail the check.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        assertEquals(flags, settings.getFlags() & flags);
    }

    @Test
    public void shareMessageSendsThePhotoThroughTheFileProvider() throws Exception {
        start("log");
        File photo = new File(app.getFilesDir(), "hand.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        CoreActivity.shareMessage("Beat the dealer", photo.getPath(), "https://example.com");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Beat the dealer https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("CardCounter", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse(PROVIDER + "files/hand.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A picture saved under the public save path is shared too.
        File saved = new File(CoreActivity.getPublicSavePath(), "table.png");
        // A file under getPublicSavePath resolves to the provider's pictures root.
        Files.write(saved.toPath(), new byte[] {1});
        CoreActivity.shareMessage("Beat the dealer", saved.getPath(), "");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(PROVIDER + "pictures/table.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // A file outside the provider's paths: nothing starts, the player is told.
        CoreActivity.shareMessage("Beat the dealer", "/outside/hand.png", "");
        assertNull(nextStarted());
        assertEquals("Error sharing message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMailAttachesAnExistingFileAndRendersHtml() throws Exception {
        start("log");
        File log = new File(app.getCacheDir(), "hands.txt");
        Files.write(log.toPath(), new byte[] {4, 5});
        // Passing true renders the body as HTML: the extra is a Spanned whose text is the markup
        // stripped, here "Blackjack". The recipient goes in as a one-element address array.
        CoreActivity.sendMail("pit@example.com", "Hands", "<b>Blackjack</b>", log.getPath(), true);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"pit@example.com"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hands", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse(PROVIDER + "cache/hands.txt"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        CharSequence text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(text instanceof Spanned);
        assertEquals("Blackjack", text.toString().trim());

        File saved = new File(CoreActivity.getPublicSavePath(), "hands.png");
        Files.write(saved.toPath(), new byte[] {6});
        // A mail attachment from the public save path maps to the pictures root, just as a shared
        // picture does.
        CoreActivity.sendMail("pit@example.com", "Hands", "", saved.getPath(), false);
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(PROVIDER + "pictures/hands.png"),
                mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // No recipient, a missing attachment and plain text.
        CoreActivity.sendMail("", "Hands", "<b>Blackjack</b>", log.getPath() + ".gone", false);
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertFalse(mail.hasExtra(Intent.EXTRA_EMAIL));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
        assertEquals("<b>Blackjack</b>", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customUrlDataIsReadOnce() {
        start("log");
        // With no view intent set, the data is an empty string.
        assertEquals("", CoreActivity.getCustomURLData());
        app.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cardcounter://table/7")));
        // The link comes back once. The call then blanks the intent's action, so a second read
        // returns an empty string and the same link is not handled twice.
        assertEquals("cardcounter://table/7", CoreActivity.getCustomURLData());
        assertEquals("", CoreActivity.getCustomURLData());
        assertEquals("", app.getIntent().getAction());
    }
}
