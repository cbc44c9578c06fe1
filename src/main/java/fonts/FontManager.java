/*
 * Holds the regular and bold font names in one shared INSTANCE; each getter returns null until its
 * setter has been called.
 */
package fonts;

/** The app's regular and bold fonts. */
public class FontManager {
    public static final FontManager INSTANCE = new FontManager();
    private String regularFont;
    private String boldFont;

    public void setRegularFont(String font) {
        regularFont = font;
    }

    public void setBoldFont(String font) {
        boldFont = font;
    }

    public String getRegularFont() {
        return regularFont;
    }

    public String getBoldFont() {
        return boldFont;
    }
}
