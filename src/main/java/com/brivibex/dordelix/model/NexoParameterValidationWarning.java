/*
 * Records a validation warning as an index, the code of the parameter being checked, and one or
 * two other parameter codes.
 */
package com.brivibex.dordelix.model;

public class NexoParameterValidationWarning {
   private final int index;

   private final String firstParamCode;

   private final String secondParamCode;

   private final String checkParamCode;

   /**
    * Arguments come in the order check code, first code, second code, which differs from the order
    * of the fields. Passing a null second code behaves the same as the three-argument form.
    */
   public NexoParameterValidationWarning(int index, String checkParamCode, String firstParamCode, String secondParamCode) {
      this.index = index;
      this.checkParamCode = checkParamCode;
      this.firstParamCode = firstParamCode;
      this.secondParamCode = secondParamCode;
   }

   public NexoParameterValidationWarning(int index, String checkParamCode, String firstParamCode) {
      this.index = index;
      this.checkParamCode = checkParamCode;
      this.firstParamCode = firstParamCode;
      secondParamCode = null;
   }

   public String getCheckParamCode() {
      return checkParamCode;
   }

   public String getFirstParamCode() {
      return firstParamCode;
   }

   public int getIndex() {
      return index;
   }

   public String getSecondParamCode() {
      return secondParamCode;
   }

   /**
    * True only when a non-null second code was given. The three-argument constructor always makes
    * this false.
    */
   public boolean isTwoParamsWarning() {
      return secondParamCode != null;
   }
}
