// Stand-in for the host program: a mode of an IP, set or not.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;

import java.util.List;

public class Mode {
  private final IP ip;
  private final String internalName;
  private final String userName;
  private final List<String> sharedComponents;
  private boolean set;

  public Mode(IP ip, String internalName, String userName, List<String> sharedComponents) {
    this.ip = ip;
    this.internalName = internalName;
    this.userName = userName;
    this.sharedComponents = sharedComponents;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getUserName() {
    return userName;
  }

  public List<String> getSharedComponents() {
    return sharedComponents;
  }

  public boolean isSet() {
    return set;
  }

  public void set(boolean set) {
    this.set = set;
  }

  /** Unsets the mode as the host does, which fires the mode change */
  public void disable() {
    set = false;
    MxSystem.getMxMcu().fireModeChange(ip, this);
  }
}
