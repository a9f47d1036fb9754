/*
 * A mutable holder for one folder's images: each field is null until it is set, and the getters
 * return the stored objects themselves.
 */
package com.telsaren.gallery.model;

import java.util.ArrayList;

/**
 * One photo folder (MainActivity.AryAll): bucket name, image paths, and the same images with their favourite flag.
 */
public class Model_Image {

    private String str_folder;
    /**
     * Two separate lists describe the folder's images, and nothing here keeps them in step, so
     * callers that fill one must fill the other to match.
     */
    private ArrayList<String> all_imgpath;
    private ArrayList<GetAllImg> test_all_imgpath;

    public String getStr_folder() {
        return str_folder;
    }

    public void setStr_folder(String str_folder) {
        this.str_folder = str_folder;
    }

    public ArrayList<String> getAll_imgpath() {
        return all_imgpath;
    }

    public void setAll_imgpath(ArrayList<String> all_imgpath) {
        this.all_imgpath = all_imgpath;
    }

    public ArrayList<GetAllImg> getTest_all_imgpath() {
        return test_all_imgpath;
    }

    public void setTest_all_imgpath(ArrayList<GetAllImg> test_all_imgpath) {
        this.test_all_imgpath = test_all_imgpath;
    }
}
