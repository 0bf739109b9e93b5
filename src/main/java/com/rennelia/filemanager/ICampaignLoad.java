/*
 * Callback pair that receives redirection lists, one method for small campaigns and one for large.
 */
package com.rennelia.filemanager;

import java.util.ArrayList;

public interface ICampaignLoad {
    public void onSmallCampaignLoad(ArrayList<Redirection> redirectionList);
    public void onLargeCampaignLoad(ArrayList<Redirection> redirectionList);
}
