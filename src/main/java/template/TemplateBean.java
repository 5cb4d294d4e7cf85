/*
 * A mutable holder for one design's metadata and its saved editor state, passed between screens as
 * a Serializable and copied with clone. The no-argument constructor leaves every field zero or
 * null for setters to fill in, while the seven-argument one covers what a grid card needs.
 * TemplateAdapter reads title, folder and thumb. For saved designs, thumb is a file name inside
 * folder under the template directory; for server items, thumb is loaded as given.
 */
package template;

import java.io.Serializable;

/**
 * A design: a saved row of template_master (item type -1002) or a template offered by the server
 * (item type -1003, its folder being the server slug).
 */
public class TemplateBean implements Serializable, Cloneable {
    private int templateId;
    private int itemType;
    private String title;
    /**
     * TemplateAdapter joins this under the template directory to find a saved design's thumbnail
     * file.
     */
    private String folder;
    /**
     * A loadable address for server items, and a bare file name inside folder for saved ones.
     */
    private String thumb;
    private String background;
    private String dateUpdate;
    /**
     * Stored as doubles, though the convenience constructor accepts only whole numbers.
     */
    private double width;
    private double height;
    /**
     * Set only through the constructor, since there is no setter.
     */
    private boolean downloaded;
    private String itemJson;
    private int orderBy;
    /**
     * These values are stored and returned exactly as given. Nothing here checks their ranges, so
     * the code that restores them must cope with stale or out-of-range positions.
     */
    private int layoutPosition;
    private int layoutProgress;
    private String layoutBackgroundColor;
    private int layoutBackgroundColorPosition;
    private int filterCategoryPosition;
    private int filterPosition;
    private int overlayPosition;
    private int overlayProgress;
    private int blurProgress;
    private int blurColorPosition;
    private int blurColorProgress;

    public TemplateBean() {
    }

    /**
     * width and height arrive as int and are stored as double. templateId and all the editor-state
     * fields stay 0, and the remaining strings stay null.
     */
    public TemplateBean(String title, String folder, String thumb, int width, int height, boolean downloaded, int itemType) {
        this.title = title;
        this.folder = folder;
        this.thumb = thumb;
        this.width = width;
        this.height = height;
        this.downloaded = downloaded;
        this.itemType = itemType;
    }

    @Override
    public TemplateBean clone() {
        try {
            return (TemplateBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable; the checked exception is
            // turned into an error only to satisfy the compiler.
            throw new AssertionError(e);
        }
    }

    public int getTemplateId() { return templateId; }
    public void setTemplateId(int templateId) { this.templateId = templateId; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }
    public String getDateUpdate() { return dateUpdate; }
    public void setDateUpdate(String dateUpdate) { this.dateUpdate = dateUpdate; }
    public double getWidth() { return width; }
    public void setWidth(double width) { this.width = width; }
    public double getHeight() { return height; }
    public void setHeight(double height) { this.height = height; }
    public boolean isDownloaded() { return downloaded; }
    public String getItemJson() { return itemJson; }
    public void setItemJson(String itemJson) { this.itemJson = itemJson; }
    public int getOrderBy() { return orderBy; }
    public void setOrderBy(int orderBy) { this.orderBy = orderBy; }
    public int getLayoutPosition() { return layoutPosition; }
    public void setLayoutPosition(int layoutPosition) { this.layoutPosition = layoutPosition; }
    public int getLayoutProgress() { return layoutProgress; }
    public void setLayoutProgress(int layoutProgress) { this.layoutProgress = layoutProgress; }
    public String getLayoutBackgroundColor() { return layoutBackgroundColor; }
    public void setLayoutBackgroundColor(String layoutBackgroundColor) { this.layoutBackgroundColor = layoutBackgroundColor; }
    public int getLayoutBackgroundColorPosition() { return layoutBackgroundColorPosition; }
    public void setLayoutBackgroundColorPosition(int position) { this.layoutBackgroundColorPosition = position; }
    public int getFilterCategoryPosition() { return filterCategoryPosition; }
    public void setFilterCategoryPosition(int filterCategoryPosition) { this.filterCategoryPosition = filterCategoryPosition; }
    public int getFilterPosition() { return filterPosition; }
    public void setFilterPosition(int filterPosition) { this.filterPosition = filterPosition; }
    public int getOverlayPosition() { return overlayPosition; }
    public void setOverlayPosition(int overlayPosition) { this.overlayPosition = overlayPosition; }
    public int getOverlayProgress() { return overlayProgress; }
    public void setOverlayProgress(int overlayProgress) { this.overlayProgress = overlayProgress; }
    public int getBlurProgress() { return blurProgress; }
    public void setBlurProgress(int blurProgress) { this.blurProgress = blurProgress; }
    public int getBlurColorPosition() { return blurColorPosition; }
    public void setBlurColorPosition(int blurColorPosition) { this.blurColorPosition = blurColorPosition; }
    public int getBlurColorProgress() { return blurColorProgress; }
    public void setBlurColorProgress(int blurColorProgress) { this.blurColorProgress = blurColorProgress; }
}
