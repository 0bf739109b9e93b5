package com.rennelia.filemanager;

/**
 * One campaign entry handed to ICampaignLoad; no member of it is used.
 */
public class Redirection {
}
