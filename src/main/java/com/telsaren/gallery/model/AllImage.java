package com.telsaren.gallery.model;

/**
 * One photo of the date-ordered list (MainActivity.AllImages): its day ("dd MMMM yyyy") and its path.
 */
public class AllImage {

    private String dateTakenImage;
    private String listImage;

    public String getDateTakenImage() {
        return dateTakenImage;
    }

    public void setDateTakenImage(String dateTakenImage) {
        this.dateTakenImage = dateTakenImage;
    }

    public String getListImage() {
        return listImage;
    }

    public void setListImage(String listImage) {
        this.listImage = listImage;
    }
}
