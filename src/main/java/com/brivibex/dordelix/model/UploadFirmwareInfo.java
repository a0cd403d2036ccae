package com.brivibex.dordelix.model;

/** marker for upload firmware info (like page and block progress level) */
public interface UploadFirmwareInfo
{

}
