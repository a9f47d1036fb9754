/*
 * Gives the support-library FileProvider a class of its own; all of its behaviour is inherited.
 */
package com.telsaren.gallery.utility;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
