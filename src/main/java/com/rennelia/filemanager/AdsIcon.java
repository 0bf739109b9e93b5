/*
 * Gson model for one ad icon entry: each field is filled from the JSON key named in its
 * @SerializedName annotation, and all of them are kept as strings.
 */
package com.rennelia.filemanager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AdsIcon {

    @SerializedName("id")
    @Expose
    public String id;
    /**
     * Kept as a string, so ordering entries by priority needs parsing first.
     */
    @SerializedName("priority")
    @Expose
    public String priority;
    @SerializedName("page_id")
    @Expose
    public String page_id;

    @SerializedName("src")
    @Expose
    public String src;
    @SerializedName("srctext")
    @Expose
    public String srctext;
    @SerializedName("clickurl")
    @Expose
    public String clickurl;
    @SerializedName("subtype")
    @Expose
    public String subtype;


}
