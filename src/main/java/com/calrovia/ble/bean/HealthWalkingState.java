/*
 * Holds one walking or resting interval as start and end timestamps plus a state flag, with value
 * equality over all three fields.
 */
package com.calrovia.ble.bean;

public class HealthWalkingState
{
  public static final int HEALTH_WALKING = 1;
  public static final int RESTING = 0;
  private long endUTC = 0L;
  private long startUTC = 0L;
  /**
   * Starts as 1, the HEALTH_WALKING value, so a new object counts as walking until setState says
   * otherwise.
   */
  private int state = 1;
  
  public boolean equals(Object other)
  {
    if (this != other)
    {
      if (other == null) {
        return false;
      }
      if (getClass() != other.getClass()) {
        return false;
      }
      HealthWalkingState walkingState = (HealthWalkingState)other;
      if (this.endUTC != walkingState.endUTC) {
        return false;
      }
      if (this.startUTC != walkingState.startUTC) {
        return false;
      }
      if (this.state != walkingState.state) {
        return false;
      }
    }
    return true;
  }
  
  public long getDuration()
  {
    // No ordering is enforced, so the result is negative if endUTC is earlier than startUTC; with
    // both left at 0 it is 0.
    return this.endUTC - this.startUTC;
  }
  
  public long getEndUTC()
  {
    return this.endUTC;
  }
  
  public long getStartUTC()
  {
    return this.startUTC;
  }
  
  public int getState()
  {
    return this.state;
  }
  
  public int hashCode()
  {
    // Each long is folded to an int by XOR-ing its high and low 32 bits, then combined with 31
    // multipliers, matching the fields equals compares.
    return ((((int)(this.endUTC ^ this.endUTC >>> 32) + 31) * 31 + (int)(this.startUTC ^ this.startUTC >>> 32)) * 31 + this.state);
  }
  
  public void setEndUTC(long endUTC)
  {
    this.endUTC = endUTC;
  }
  
  public void setStartUTC(long startUTC)
  {
    this.startUTC = startUTC;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public String toString()
  {
    return "SportsState [startUTC=" + this.startUTC + ", endUTC=" + this.endUTC + ", state=" + this.state + "]";
  }
}
