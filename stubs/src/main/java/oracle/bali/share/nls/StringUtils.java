/* Stand-in for the IDE's label texts: '&' marks the mnemonic letter of a text. */
package oracle.bali.share.nls;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text without its mnemonic mark. */
    public static String stripMnemonic(String text) {
        return text == null ? null : text.replaceFirst("&(?=.)", "");
    }

    /** The key code of the text's mnemonic letter, 0 when it has none. */
    public static int getMnemonicKeyCode(String text) {
        int i = text == null ? -1 : text.indexOf('&');
        return i < 0 || i + 1 >= text.length() ? 0 : Character.toUpperCase(text.charAt(i + 1));
    }
}
