// Stand-in for the host program: the parameters of an IP that the modes set make visible, their
// configuration state and the shared components the modes need.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ParamManager implements ButtonStateConstants {
  private final IP ip;
  private List<Parameter> ipParameters;
  private int configurationState = NOT_CONFIGURED;

  public ParamManager(IP ip) {
    this.ip = ip;
    updateIpParameters();
  }

  public List<Parameter> getIpParameters() {
    return ipParameters;
  }

  public void updateIpParameters() {
    List<Parameter> visible = new ArrayList<>();
    List<Mode> modesSet = ip.getAllModesSet();
    for (Parameter parameter : ip.getParameters()) {
      for (Mode mode : modesSet) {
        if (mode.getInternalName().startsWith(parameter.getCondition())) {
          visible.add(parameter);
          break;
        }
      }
    }
    ipParameters = visible;
  }

  /** Pushes the parameter to the MCU */
  public void setParameter(Parameter parameter) {
    MxSystem.getMxMcu().setParameter(ip, parameter);
  }

  public void setConfigurationState() {
    configurationState = ipParameters.isEmpty() ? NOT_CONFIGURED : CONFIGURED;
    for (Parameter parameter : ipParameters) {
      if (parameter.getType().equals("integer") && !parameter.getCurrentValue().matches("-?\\d+")) {
        configurationState = CONFIGURATION_ERROR;
      }
    }
  }

  public int getConfigurationState() {
    return configurationState;
  }

  public List<String> fetchSharedComponentsDependency() {
    Set<String> components = new LinkedHashSet<>();
    for (Mode mode : ip.getAllModesSet()) {
      components.addAll(mode.getSharedComponents());
    }
    return new ArrayList<>(components);
  }
}
