/*
 * Mutable holder for time-series readings from a controller: one Integer list per measured
 * quantity, plus the packet variant and the device period the series belongs to. The lists start
 * empty and are exposed directly by their getters, and there are no list setters, so filling code
 * appends to the returned lists. ProceduresManager returns this type from its 24-hour, 30-minute
 * and 60-minute queries.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;

import java.util.ArrayList;
import java.util.List;

 public class ControllerTimeData {

    /**
     * Each list getter hands out the live list, not a copy, so changes made by a caller are
     * visible to every later reader of this object.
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

 public List<Integer> getOutputState() {
     return outputState;
 }

 public int getPacketVariant() {
     return packetVariant;
 }

   /**
    * Only the two scalar fields have setters; the lists are populated through their getters.
    */
   public void setDevicePeriod(NexoDevicePeriod theDevicePeriod) {
        devicePeriod = theDevicePeriod;
   }


    public void setPacketVariant(int thePacketVariant) {
    packetVariant = thePacketVariant;
   }

       /**
        * This class and the priority variant carry applianceTemperature and outputState; the
        * 2-minute class has neither.
        */
       private List<Integer> applianceTemperature = new ArrayList<Integer>();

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

     private  List<Integer> outputState = new ArrayList<Integer>();

       /**
        * Stays 0 until setPacketVariant is called.
        */
       private int packetVariant = 0;

       /**
        * Null until setDevicePeriod is called, so readers must handle a missing period.
        */
       private NexoDevicePeriod devicePeriod;

    public List<Integer>getApplianceTemperature() {
        return this.applianceTemperature;
    }

 }
