package com.belribex.lolicam.text.entity;

/**
 * An online text style: its preview, and the background image, style JSON and font that make it,
 * with the MD5 digests of the JSON and font. unlockType "1" means free. downloading and downloaded
 * are the app's own state, not server data.
 */
public class StyleTextBean {
    private String textStyleId;
    private String preview;
    private String image;
    private String jsonUrl;
    private String fontUrl;
    private String jsonMd5;
    private String fontMd5;
    private String unlockType;
    private boolean downloading;
    private boolean downloaded;

    public String getTextStyleId() {
        return textStyleId;
    }

    public String getPreview() {
        return preview;
    }

    public String getImage() {
        return image;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
