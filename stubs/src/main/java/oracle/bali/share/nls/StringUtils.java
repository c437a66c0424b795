/* Stand-in for the host's label helpers: a label marks its mnemonic with '&' before the letter. */
package oracle.bali.share.nls;

import java.awt.event.KeyEvent;

public final class StringUtils {
    private StringUtils() {
    }

    public static String stripMnemonic(String label) {
        int i = label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? label : label.substring(0, i) + label.substring(i + 1);
    }

    /** The key of the mnemonic letter, or KeyEvent.VK_UNDEFINED when the label marks none. */
    public static int getMnemonicKeyCode(String label) {
        int i = label.indexOf('&');
        return i < 0 || i == label.length() - 1 ? KeyEvent.VK_UNDEFINED
                                                : KeyEvent.getExtendedKeyCodeForChar(label.charAt(i + 1));
    }
}
