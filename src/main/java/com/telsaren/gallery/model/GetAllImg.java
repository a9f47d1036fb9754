package com.telsaren.gallery.model;

/**
 * One image of a folder: its path and whether it is a favourite.
 */
public class GetAllImg {

    private String str_path;
    private boolean fav;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
