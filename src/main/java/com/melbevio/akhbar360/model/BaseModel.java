/*
 * Common base for models that can be passed both as Android Parcelables and by Java serialization.
 * Each subclass must supply a display name and an icon URL, and the class holds the shared
 * priority levels.
 */
package com.melbevio.akhbar360.model;

import android.os.Parcelable;

import java.io.Serializable;

public abstract class BaseModel implements Parcelable, Serializable {
    public static final long serialVersionUID = 1L;

    public static final int PRIORITY_NOT_IMPORTANT = 0;
    public static final int PRIORITY_SLIGHTLY_IMPORTANT = 1;
    public static final int PRIORITY_IMPORTANT = 2;
    public static final int PRIORITY_VERY_IMPORTANT = 3;
    public static final int PRIORITY_EXTREMELY_IMPORTANT = 4;
    /**
     * This value sits far above the 0 to 4 scale, so it outranks every ordinary level in any
     * numeric comparison.
     */
    public static final int PRIORITY_HOT = 100000;


    public abstract String getName();

    public abstract String getIconURL();
}
