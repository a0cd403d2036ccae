/*
 * Holds the signed-in user's bearer token, contact and profile fields, role set and customer id as
 * a plain mutable bean. hasUserDetails and clearUserDetails work as a pair over the same profile
 * fields, so a clear keeps the token, email and roles.
 */
package com.brivibex.dordelix.model;

import android.text.TextUtils;

import com.brivibex.dordelix.model.cloud.BearerToken;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

import org.parceler.Parcel;

public class AuthenticatedUser {
   private BearerToken bearerToken;

   private String email;

   private String fullName;

   private String firstname;

   private String surname;

   private String company;

   private String permissions;

   /**
    * Stays null until setUserRoles is called. The getter returns this same set object, so any
    * caller that changes it changes the user's roles.
    */
   private Set<UserRole> userRoles;

   private int customerId;

   @Parcel
   public enum UserRole {
      COMPANY_SERVICE_ENGINEER,
      DORDELIX_SERVICE_ENGINEER,
      COMPANY_SALES_REPRESENTATIVE,
      RETAILER
   }

   public String getCompany() {
      return company;
   }

   public String getEmail() {
      return email;
   }

   public String getFirstname() {
      return firstname;
   }

   public String getFullName() {
      return fullName;
   }

   public String getSurname() {
      return surname;
   }

   public Set<UserRole> getUserRoles() {
      return userRoles;
   }

   /**
    * JsonIgnore keeps this out of JSON as a property. It returns true when at least one of
    * fullName, firstname, surname, company or permissions is non-empty. Email and customerId are
    * not checked, so a user that has only an email gives false.
    */
   @JsonIgnore
   public boolean hasUserDetails() {
      return !(TextUtils.isEmpty(fullName) && TextUtils.isEmpty(firstname) && TextUtils.isEmpty(surname) && TextUtils.isEmpty(company) && TextUtils.isEmpty(permissions));
   }

   public void setBearerToken(BearerToken bearerToken) {
      this.bearerToken = bearerToken;
   }

   public BearerToken getBearerToken() {
      return bearerToken;
   }

   public void setUserRoles(Set<UserRole> userRoles) {
      this.userRoles = userRoles;
   }

   public void setSurname(String surname) {
      this.surname = surname;
   }

   public void setPermissions(String permissions) {
      this.permissions = permissions;
   }

   public void setFullName(String fullName) {
      this.fullName = fullName;
   }

   public void setFirstname(String firstname) {
      this.firstname = firstname;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setCompany(String company) {
      this.company = company;
   }

   public void setCustomerId(int customerId) {
      this.customerId = customerId;
   }

   public int getCustomerId() {
      return customerId;
   }

   public String getPermissions() {
      return permissions;
   }

   /**
    * Resets exactly the fields that hasUserDetails checks, and sets customerId to 0, so
    * hasUserDetails returns false straight afterwards. bearerToken, email and userRoles are left
    * as they are.
    */
   public void clearUserDetails() {
      this.fullName = null;
      this.firstname = null;
      this.surname = null;
      this.company = null;
      this.permissions = null;
      this.customerId = 0;
   }
}
