// Stand-in for the host program: the base of an IP's UI plug-in.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.util.List;

public abstract class IPUIPlugin {
  /** The IP the plug-in serves, set by the host when it creates the plug-in */
  protected IP ip;
  /** A ButtonStateConstants value */
  protected int mState;

  public abstract Component getUI();

  public abstract void onEnable();

  public abstract void onDisable();

  public abstract List<String> getDependencyList();

  public abstract void setConfigurationState();

  public int getConfigurationState() {
    return mState;
  }
}
