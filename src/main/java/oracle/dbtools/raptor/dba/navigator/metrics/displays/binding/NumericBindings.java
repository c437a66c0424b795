/*
 * Formats a number as text with one decimal and a prefix stepping by 1024, recomputed when the
 * bound value changes.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.binding;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableNumberValue;

public class NumericBindings {
    private static final String[] prefixes = new String[] { "k", "M", "G", "T", "P", "E", "Z", "Y" }; 
    
    public static StringBinding toPrefixForm(ObservableNumberValue value, final String unit) {
        return new StringBinding() {
            {
                // Binding in the initializer makes the text invalidate whenever the value does.
                super.bind(value);
            }

            @Override
            protected String computeValue() {
                String result = null;
                double number = value.doubleValue();
                
                // Below 1024, negatives included, no prefix is used; otherwise each step divides
                // by 1024 and takes the next prefix, so 1536 with unit "B" gives "1.5 kB" and
                // 5,000,000 gives "4.8 MB". A number still at or above 1024 after the last step
                // keeps the largest prefix.
                if (number < 1024.0) {
                    result = String.format("%.1f %s", number, unit);
                } else {
                    for (String prefix : prefixes) {
                        number /= 1024.0;
                        if (number < 1024.0) {
                            result = String.format("%.1f %s%s", number, prefix, unit);
                            break;
                        }
                    }
                    
                    if (result == null) {
                        result = String.format("%.1f %s%s", number, prefixes[prefixes.length - 1], unit);
                    }
                }
                
                return result;
            }
        };
    }
}
