/*
 * Keeps one shared Data object, made on the first getInstance call, holding three list references;
 * each setter stores the caller's list itself, so changes made through either reference show in
 * both.
 */
package com.application.filemanager.custom;

import com.application.filemanager.custom.mediachooser.MediaModel;

import java.util.List;

public class Data {

    private List<MediaData> list;
    private  List<MediaData> txtlist;
    /**
     * Stays null until the first getInstance call and is never reset afterwards.
     */
    private static Data data = null;
    private List<MediaModel> medialist;
    private Data() {

    }

    public static Data getInstance() {
            if (data == null) {
                data = new Data();
            }
        return data;
    }

    public void setList(List<MediaData> list) {
        this.list = list;
    }
    public List<MediaData> getList() {
        return list;
    }


    public void setTextList(List<MediaData> textlist) {
        this.txtlist = textlist;
    }
    public List<MediaData> getTextList() {
        return txtlist;
    }

    public void setMediaList(List<MediaModel> list) {
        this.medialist = list;
    }
    public List<MediaModel> getMediaList() {
        return medialist;
    }
}
