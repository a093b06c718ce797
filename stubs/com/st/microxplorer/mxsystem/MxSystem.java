// Stand-in for the host program: the loaded project, its MCU and its event listeners.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {
  private static MxSystem mxSystem;
  private static boolean loadingIOC;
  private final Mcu mcu;
  private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

  private MxSystem(Mcu mcu) {
    this.mcu = mcu;
  }

  /** Makes the MCU the current project's and runs the loading of its .ioc */
  public static void loadIOC(Mcu mcu, Runnable load) {
    mxSystem = new MxSystem(mcu);
    loadingIOC = true;
    try {
      load.run();
    } finally {
      loadingIOC = false;
    }
  }

  public static MxSystem getMxSystem() {
    return mxSystem;
  }

  public static Mcu getMxMcu() {
    return mxSystem.mcu;
  }

  public static boolean isloadingIOC() {
    return loadingIOC;
  }

  public Mcu getMcu() {
    return mcu;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    listeners.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    listeners.removePropertyChangeListener(listener);
  }

  public void firePropertyChange(PropertyChangeEvent event) {
    listeners.firePropertyChange(event);
  }
}
