/*
 * Describes one area as plain mutable state: a skip flag, file count, area value, signature,
 * release, CRC type and CRC result, plus an ordered list of files, each a triple of a string, an
 * integer and a byte array. The list is created in the constructor and only ever reassigned there,
 * so getFileList never returns null. numFile is stored separately and is not checked against the
 * list size.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Triple;

public class BrivotecBLEArea
{
    private boolean skipFF;
    private int numFile;
    private int areaVal;
    private String signature;
    private int release;
    private int crcType;
    private String crcResult;
    private  ArrayList<Triple<String, Integer, byte[]>> fileList;


    public BrivotecBLEArea()
    {
        fileList = new ArrayList<>();
    }

    public boolean isSkipFF()
    {
        return skipFF;
    }

    public void setSkipFF(boolean skipFF)
    {
        this.skipFF = skipFF;
    }

    public int getNumFile()
    {
        return numFile;
    }

    public void setNumFile(int numFile)
    {
        this.numFile = numFile;
    }

    public int getAreaVal()
    {
        return areaVal;
    }

    public void setAreaVal(int areaVal)
    {
        this.areaVal = areaVal;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public int getRelease()
    {
        return release;
    }

    public void setRelease(int release)
    {
        this.release = release;
    }

    public int getCrcType()
    {
        return crcType;
    }

    public void setCrcType(int crcType)
    {
        this.crcType = crcType;
    }

    public String getCrcResult()
    {
        return crcResult;
    }

    public void setCrcResult(String crcResult)
    {
        this.crcResult = crcResult;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this area.
     */
    public ArrayList<Triple<String, Integer, byte[]>> getFileList()
    {
        return fileList;
    }

    /**
     * Appends in call order with no duplicate or null check.
     */
    public void addFile(Triple<String,Integer,byte[]> file)
    {
        fileList.add(file);
    }
}
