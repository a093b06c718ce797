// Stand-in for the host program: the MCU of the project, which fires the IP events through
// MxSystem's listeners.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class Mcu {
  private final String family;
  private final String die;
  private final List<IP> ips;

  public Mcu(String family, String die, List<IP> ips) {
    this.family = family;
    this.die = die;
    this.ips = ips;
  }

  public String getFamily() {
    return family;
  }

  public String getDie() {
    return die;
  }

  public List<IP> getIps() {
    return ips;
  }

  public void fireModeChange(IP ip, Mode mode) {
    MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(this, "EventMcuChangeMode", ip.getInstanceName(), mode));
  }

  public void setParameter(IP ip, Parameter parameter) {
    MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(this, "EventMcuSetIPParameter", ip.getInstanceName(), parameter));
  }
}
