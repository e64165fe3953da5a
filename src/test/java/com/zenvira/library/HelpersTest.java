/*
 * Checks the small utilities the library jobs use: URL decoding, the device id fallback chain, the
 * printable-ASCII test and the media-button receiver. The media-button test goes through press,
 * which clears the shadow log, delivers one key event and returns only that receiver's messages.
 * The ignore flag and the media-controls switch are static, so the switch is turned back off in a
 * finally block.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The small helpers the jobs rest on. */
public class HelpersTest extends AppTestBase {

    @Test
    public void decodeUrlDecodesFormTextAndKeepsWhatItCannotDecode() {
        // "+" decodes to a space, as in form encoding, and "%2F" to a slash. A lone "%" with no
        // hex digits after it comes back unchanged instead of failing.
        assertEquals("a b c/d", Utils.decodeUrl("a+b%20c%2Fd"));
        assertEquals("100%", Utils.decodeUrl("100%"));
    }

    @Test
    public void deviceIdFallsBackFromAndroidIdToSerialToARandomId() {
        start("log");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Utils.getDeviceId(app));
        // An empty ANDROID_ID counts as absent, so the lookup moves on to Build.SERIAL, which is a
        // static field and has to be set through reflection.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER-7");
        assertEquals("SER-7", Utils.getDeviceId(app));
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        // With both sources empty, the id is a fresh uppercase UUID-shaped string, and a second
        // call gives a different one, so this fallback is not cached.
        String random = Utils.getDeviceId(app);
        assertTrue(random, random.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
        assertNotEquals(random, Utils.getDeviceId(app));
    }

    @Test
    public void printableIsAsciiSpaceThroughTilde() {
        assertTrue(PrintableText.isPrintable(" Ace of spades ~"));
        assertTrue(PrintableText.isPrintable(""));
        // 0x1F sits just below space and 0x7F just above tilde, so both lie outside the range. Tab
        // and non-ASCII characters fail as well, while the empty string passes.
        assertFalse(PrintableText.isPrintable("\u001f"));
        assertFalse(PrintableText.isPrintable("\u007f"));
        assertFalse(PrintableText.isPrintable("tab\t"));
        assertFalse(PrintableText.isPrintable("Ace of \u2660"));
    }

    private static List<String> press(CoreActivity context, int action) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY));
        // Clearing first means the returned list holds only what this one delivery logged.
        ShadowLog.clear();
        new CoreActivity.RemoteControlReceiver().onReceive(context, intent);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CoreActivity.RemoteControlReceiver")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void mediaButtonsActOnKeyUpOnlyOnceRegistered() {
        start("log,mediaControls");
        Logger.setEnabled(app, true);
        // With the flag set, a key-up is only logged as ignored. Key-down logs nothing in either
        // state.
        CoreActivity.RemoteControlReceiver.ignoreRemoteEvents = true;
        assertEquals(List.of(), press(app, KeyEvent.ACTION_DOWN));
        assertEquals(List.of("Ignoring remote media button event with name: PLAY"),
                press(app, KeyEvent.ACTION_UP));
        // Enabling media controls makes the receiver act on key-up. The finally block turns the
        // controls off again so later tests do not inherit them.
        CoreActivity.setMediaControlsEnabled(true);
        try {
            assertEquals(List.of(), press(app, KeyEvent.ACTION_DOWN));
            assertEquals(List.of("Received remote media button event with name: PLAY"),
                    press(app, KeyEvent.ACTION_UP));
        } finally {
            CoreActivity.setMediaControlsEnabled(false);
        }
    }
}
