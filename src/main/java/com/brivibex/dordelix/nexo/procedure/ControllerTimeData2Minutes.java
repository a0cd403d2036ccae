/*
 * Holder for the series returned by ProceduresManager.get2MinutesData. It uses the same
 * list-per-quantity layout as ControllerTimeData but has no appliance temperature or output state
 * lists. The lists start empty and the getters return them by reference, so decoding code appends
 * to them. The packet variant defaults to 0, and the period stays null until its setter runs.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;

import java.util.ArrayList;
import java.util.List;

public class ControllerTimeData2Minutes {

    /**
     * Returns the live list rather than a copy; edits through it change this object for all
     * holders of the reference.
     */
    public List<Integer> getAvgMainsPower() {
        return avgMainsPower;
    }

    public List<Integer> getAvgMainsVoltage() {
        return avgMainsVoltage;
     }

    public List<Integer> getCompressorOnTime() {
        return compressorOnTime;
     }

    public NexoDevicePeriod getDevicePeriod() {
        return devicePeriod;
     }

    public List<Integer> getDoorCounts() {
        return doorCounts;
    }

     public List<Integer> getEvapTemperature() {
         return evapTemperature;
     }

    public List<Integer> getFanOnTime() {
        return fanOnTime;
   }

    public List<Integer> getHeaterOnTime() {
        return heaterOnTime;
    }

    public List<Integer> getHeaterTemperature() {
        return heaterTemperature;
    }

    public List<Integer> getLightsOnTime() {
        return lightsOnTime;
   }

    public List<Integer> getMotionCounts() {
        return motionCounts;
   }

 public int getPacketVariant() {
     return packetVariant;
 }

   public void setDevicePeriod(NexoDevicePeriod theDevicePeriod) {
        devicePeriod = theDevicePeriod;
   }


    /**
     * The lists have no setters; only the variant and the period are assigned, and the lists are
     * filled through their getters.
     */
    public void setPacketVariant(int thePacketVariant) {
    packetVariant = thePacketVariant;
   }

       private  List<Integer> heaterTemperature = new ArrayList<Integer>();

       private  List<Integer> evapTemperature = new ArrayList<Integer>();

       private  List<Integer> doorCounts = new ArrayList<Integer>();

       private  List<Integer> compressorOnTime = new ArrayList<Integer>();

       private  List<Integer> fanOnTime = new ArrayList<Integer>();

       private  List<Integer> heaterOnTime = new ArrayList<Integer>();

       private  List<Integer> lightsOnTime = new ArrayList<Integer>();

     private  List<Integer> avgMainsVoltage = new ArrayList<Integer>();

       private  List<Integer> avgMainsPower = new ArrayList<Integer>();

       private  List<Integer> motionCounts = new ArrayList<Integer>();

       /**
        * Default 0 if no variant was set.
        */
       private int packetVariant = 0;

       /**
        * Null until setDevicePeriod is called.
        */
       private NexoDevicePeriod devicePeriod;

 }
