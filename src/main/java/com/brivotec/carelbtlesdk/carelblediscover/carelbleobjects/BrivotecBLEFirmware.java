/*
 * Describes a firmware image as a hardware code, a machine type, a declared area count and an
 * ordered list of areas. addArea builds a BrivotecBLEArea from its arguments and appends it, so
 * areas keep the order of the calls. numArea is set on its own and is not kept in step with the
 * list size.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Triple;

public class BrivotecBLEFirmware
{
    private int hwCode;
    private int machineType;
    private int numArea;
    private ArrayList<BrivotecBLEArea> areaList;

    public BrivotecBLEFirmware()
    {
        areaList = new ArrayList<BrivotecBLEArea>();
    }
    /**
     * Returns the live list; callers can add or remove areas directly.
     */
    public ArrayList<BrivotecBLEArea> getAreaList()
    {
        return areaList;
    }

    public void addArea(boolean skipff,
                        int numfile,
                        int areaval,
                        String signature,
                        int release,
                        int crctype,
                        String crcresult,
                        ArrayList<Triple<String, Integer, byte[]>> fileList)
    {
        BrivotecBLEArea brivotecBLEArea = new BrivotecBLEArea();
        brivotecBLEArea.setSkipFF(skipff);
        brivotecBLEArea.setNumFile(numfile);
        brivotecBLEArea.setAreaVal(areaval);
        brivotecBLEArea.setSignature(signature);
        brivotecBLEArea.setRelease(release);
        brivotecBLEArea.setCrcType(crctype);
        brivotecBLEArea.setCrcResult(crcresult);
        // The area gets its own list, but the triples and their byte arrays are the caller's
        // objects, not copies. A null fileList throws NullPointerException here, before anything
        // is appended to areaList.
        for( Triple<String, Integer, byte[]> file : fileList)
        {
            brivotecBLEArea.addFile(file);
        }
        areaList.add(brivotecBLEArea);
    }

    public int getNumArea()
    {
        return numArea;
    }

    public void setNumArea(int numArea)
    {
        this.numArea = numArea;
    }

    public int getHwCode()
    {
        return hwCode;
    }

    public void setHwCode(int hwCode)
    {
        this.hwCode = hwCode;
    }

    public int getMachineType()
    {
        return machineType;
    }

    public void setMachineType(int machineType)
    {
        this.machineType = machineType;
    }
}
