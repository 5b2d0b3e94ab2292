package util;

public abstract class HtmlTitleHelper {

    /**
     * Wraps title in a font tag of the given colour. A colour read from a resource as text comes
     * as #AARRGGBB; HTML takes #RRGGBB, so the alpha part is dropped.
     */
    public static String getHtmlTitle(String color, String title) {
        if (color != null && color.length() == 9 && color.startsWith("#")) {
            color = "#" + color.substring(3);
        }
        return "<font color=\"" + color + "\">" + title + "</font>";
    }
}
