/*
 * Gson model for one page's settings: an id, a name and an ad configuration, each read as a plain
 * string.
 */
package com.rennelia.filemanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PageConfig {

    @SerializedName("pageId")
    @Expose
    public String pageId;


    @SerializedName("pageName")
    @Expose
    public String pageName;

    @SerializedName("adConfig")
    @Expose
    public String adConfig;


}
