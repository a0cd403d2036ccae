/*
 * Holder for get2MinutesPriorityData results, carrying only the appliance temperature and output
 * state lists that the plain 2-minute holder lacks. The lists start empty and are returned by
 * reference for filling. The packet variant defaults to 0 and the period to null.
 */
package com.brivibex.dordelix.nexo.procedure;

import com.brivibex.dordelix.model.device.NexoDevicePeriod;

import java.util.ArrayList;
import java.util.List;

public class ControllerTimeData2MinutesPriority {


    public List<Integer> getApplianceTemperature() {
        return applianceTemperature;
   }

    public NexoDevicePeriod getDevicePeriod() {
        return devicePeriod;
     }

 public List<Integer> getOutputState() {
     return outputState;
 }

 public int getPacketVariant() {
     return packetVariant;
 }

   public void setDevicePeriod(NexoDevicePeriod theDevicePeriod) {
        devicePeriod = theDevicePeriod;
   }


    public void setPacketVariant(int thePacketVariant) {
    packetVariant = thePacketVariant;
   }

       private List<Integer> applianceTemperature = new ArrayList<Integer>();

     private  List<Integer> outputState = new ArrayList<Integer>();

       private int packetVariant = 0;

       private NexoDevicePeriod devicePeriod;

 }
