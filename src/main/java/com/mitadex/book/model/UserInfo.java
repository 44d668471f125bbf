/*
 * Holds the user's subscription state as three strings, stored as JSON in PreferenceStore under
 * the names a, b and c. loadUser restores the state, falling back to defaults or to a vip state
 * when PreferenceStore's isVip flag is set. updateFromPurchase recomputes all three fields from a
 * product id and purchase time and saves them only when something changed. The resolve helpers
 * read the current fields, so they run before any field is overwritten.
 */
package com.mitadex.book.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mitadex.book.AppEx;
import com.mitadex.book.utils.PreferenceStore;

public class UserInfo {
  @SerializedName("a")
  public String type        = "normal"; //subscription type
  @SerializedName("b")
  public String membership  = "none";  //subscription productid
  @SerializedName("c")
  public String status      = "none";     //none|good|free

  public String getType() {
    return this.type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getMembership() {
    return this.membership;
  }

  public void setMembership(String membership) {
    this.membership = membership;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public boolean hasStatus(){
    return !"none".equals( status );
  }

  /**
   * A null field on this side, possible when stored JSON sets it to null, throws
   * NullPointerException.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    // instanceof handles nulls
    if (!(o instanceof UserInfo)) {
      return false;
    }

    boolean areEqual;
    UserInfo u = (UserInfo) o;
    if (!this.type.equals( u.getType() )){
      areEqual = false;
    }else if (!this.membership.equals( u.getMembership() )){
      areEqual = false;
    }else if (!this.status.equals( u.getStatus() )){
      areEqual = false;
    }else{
      areEqual = true;
    }
    return areEqual;
  }


  /**
   * The new state is built in a separate object so each resolver sees the old values. For example,
   * an empty productId for a vip user gives vip, vip_cancel and none. Returns true only when the
   * state changed and was written.
   */
  public boolean updateFromPurchase(String productId, long startTime) {

    UserInfo newInfo = new UserInfo(  );
    String type = resolveType( productId );
    String membership = resolveMembership( productId );
    String status = resolveStatus( productId , startTime);

    newInfo.setType( type );
    newInfo.setMembership( membership );
    newInfo.setStatus( status );

    boolean updated = false;

    if (!this.equals( newInfo )) {

      this.setType( newInfo.type );
      this.setMembership( newInfo.membership );
      this.setStatus( newInfo.status );

      Gson gson = new Gson();
      String saveStr = gson.toJson( this );

      Log.d( "UserManager", "update: " + saveStr );
      PreferenceStore.setUser( AppEx.getInstance().getApplicationContext(), saveStr );
      updated = true;
    }
    return updated;
  }

  private String resolveType(String productId){
    // Stays normal only when no product id is given and the user was already normal; any product
    // id, or an existing vip, gives vip.
    return TextUtils.isEmpty( productId ) && "normal".equals( this.type ) ? "normal" : "vip";
  }

  private String resolveMembership(String productId ){
    // Product halloween_vip gives vip_halloween_vip. With no product id, a vip becomes vip_cancel
    // and anyone else none.
    return !TextUtils.isEmpty( productId ) ? "vip_"+productId : "vip".equals( this.type )?"vip_cancel" : "none";
  }

  private String resolveStatus(String productId, long purchaseTime){
    if (TextUtils.isEmpty( productId )){
      //not vip
      return "none";
    }else{
      // Once good, status stays good for any later non-empty product id.
      if ("good".equals( status )){
        return "good";
      }else{

        int days = getTrialDays(productId);
        long trialTime = days * 60 * 1000 * 24;
        // With the 0 days getTrialDays returns, trialTime is 0: a purchase time before the current
        // millisecond gives good, and one at or after it gives free.
        return System.currentTimeMillis() - purchaseTime > trialTime ? "good":"free";
      }
    }
  }

  /**
   * Every product id yields 0, including the matched halloween_vip. A null id would throw in the
   * string switch, but resolveStatus calls this only after an emptiness check.
   */
  private int getTrialDays(String productId) {

    int days=0;
    switch (productId){
      case "halloween_vip":
        days = 0;
    }
    return days ;
  }


  public static UserInfo loadUser(){
    String savedUser = PreferenceStore.getUser( AppEx.getInstance().getApplicationContext() );
    Log.d( "UserManager" , "loadUser: "+savedUser);

    UserInfo user = null;
    if (!TextUtils.isEmpty( savedUser )) {
      Gson gson = new Gson();
      // Parse failures are printed and swallowed, leaving user null so the fallback below runs.
      try {
        user = gson.fromJson( savedUser, UserInfo.class );
      }catch (Exception e){
        e.printStackTrace();
      }
    }

    // Without usable saved JSON, the isVip flag alone chooses between the field defaults and
    // vip/free. This fallback is not written back here.
    if (user == null){
      user = new UserInfo();
      if (PreferenceStore.isVip(AppEx.getInstance().getApplicationContext())){
        user.setType("vip");
        user.setMembership("vip_halloween_vip");
        user.setStatus("free");
      }
    }

    return user;
  }

}
