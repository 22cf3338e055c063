package ua.lannotix.admin.throwdown.Active.Model;

import android.graphics.Bitmap;

/**
 * One row of the skills list: a name, its description and its icon.
 */
public class Skills {
    private String name;
    private String description;
    private Bitmap image;

    public Skills(String name, String description, Bitmap image) {
        this.name = name;
        this.description = description;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getImage() {
        return image;
    }
}
