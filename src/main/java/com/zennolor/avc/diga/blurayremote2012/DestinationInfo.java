package com.zennolor.avc.diga.blurayremote2012;

/**
 * 
 * Destination entry shown in the destination list
 *
 */
class DestinationInfo
{
    /**
     * Display text resolved from the tag; the tag is the string resource name.
     */
    public String mDestinationName = "";
    public String mDestinationTag = "";
    
}
