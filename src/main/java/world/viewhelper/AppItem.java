package world.viewhelper;

/**
 * One entry of the app lists that registration receives; the start screen's grid shows the title
 * and the icon at imgpath, and a tap opens the package's market page.
 */
public class AppItem {
    private int code;
    private String title;
    private String packageName;
    private String iconUrl;
    private String buttonColor;

    public AppItem(int code, String title, String packageName, String iconUrl, String buttonColor) {
        this.code = code;
        this.title = title;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.buttonColor = buttonColor;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
