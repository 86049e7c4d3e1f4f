package com.dravitro.objects;

/**
 * One row of the side menu: its title, icon, the id MenuFragment switches on, and its row type.
 */
public class MenuItem {
    private String title;
    private int imageId;
    private int itemId;
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
