// Stand-in for Bukkit's ChatColor: only the colour-code translation the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    /** Turns each altColorChar followed by a colour or format code into the section-sign code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9A-FK-ORa-fk-or])").matcher(text)
                .replaceAll(match -> "\u00a7" + match.group(1).toLowerCase());
    }
}
