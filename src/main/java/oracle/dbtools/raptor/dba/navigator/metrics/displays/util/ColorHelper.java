/*
 * Converts a color to an #RRGGBB string, truncating each channel and dropping opacity; red 1.0,
 * green 0.5, blue 0 gives #FF7F00.
 */
package oracle.dbtools.raptor.dba.navigator.metrics.displays.util;

import javafx.scene.paint.Color;

public class ColorHelper {
    public static String getWebColor(Color color) {
        int red = (int) (255.0 * color.getRed());
        int green = (int) (255.0 * color.getGreen());
        int blue = (int) (255.0 * color.getBlue());
        
        return String.format("#%02X%02X%02X", red, green, blue);
    }    
}
