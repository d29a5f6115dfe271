package app.prefs;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

/**
 * Text with marked parts: each part between two markers gets the given spans, and the markers are
 * dropped ("##Kitchen##\nMAC" shows "Kitchen" enlarged above the MAC).
 */
public class Localizer {

    public static CharSequence highlight(String text, String marker, CharacterStyle... spans) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        // The limit -1 keeps empty parts, so "##a##" splits into "", "a", "" and "a" stays odd.
        // quote() makes the marker literal rather than a regex.
        String[] parts = text.split(java.util.regex.Pattern.quote(marker), -1);
        for (int i = 0; i < parts.length; i++) {
            int start = result.length();
            result.append(parts[i]);
            // Odd parts lie between an opening and a closing marker.
            if (i % 2 == 1) {
                for (CharacterStyle span : spans) {
                    // wrap() gives each part its own span object, because setting one object twice
                    // would only move it.
                    result.setSpan(CharacterStyle.wrap(span), start, result.length(), 0);
                }
            }
        }
        return result;
    }

    public static CharSequence text(String text) {
        // With no spans, the markers are only dropped.
        return highlight(text, "##");
    }
}
