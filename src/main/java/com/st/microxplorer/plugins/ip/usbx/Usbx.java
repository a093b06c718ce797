/*
 * Holds the configuration plugin for the USBX middleware IP. onEnable creates a ParamManager and a
 * UsbxManager for the plugin's ip, registers for system property changes, and on the STM32N6
 * family shows a warning dialog unless an IOC file is loading. getUI wraps those two managers in a
 * MainPanel with a UsbxParametersView, so it needs onEnable to have run first. propertyChange
 * refreshes parameters only for events that name this IP instance, and forwards mode changes to
 * UsbxManager. setConfigurationState and getDependencyList hand their work to the ParamManager.
 */
package com.st.microxplorer.plugins.ip.usbx;

import com.st.components.swing.GuiUtils;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcufinder.util.AppliInfo;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.usbx.gui.UsbxManager;
import com.st.microxplorer.plugins.ip.usbx.gui.UsbxParametersView;
import com.st.microxplorer.plugins.ipmanager.generictreatment.gui.MainPanel;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.ButtonStateConstants;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Usbx extends IPUIPlugin implements ButtonStateConstants, PropertyChangeListener, GuiChangeEvents {

  /**
   * Replaced with a new panel on every getUI call.
   */
  private MainPanel m_clMainPanel = null;
  private ParamManager m_clParamManager = null;
  private UsbxManager m_clUsbXManager = null;
  private static final Logger log = LogManager.getLogger(Usbx.class);



  @Override
  public Component getUI() {
    m_clMainPanel = new MainPanel(this, m_clParamManager, new UsbxParametersView(m_clParamManager, m_clUsbXManager));
    return m_clMainPanel;
  }


  @Override
  public void onDisable() {
    // Undoes the registration made in onEnable, so events stop reaching this plugin while it is
    // disabled; the managers are kept.
    MxSystem.getMxSystem().removePropertyChangeListener(this);

  }

  @Override
  public void onEnable() {
    // The managers are created once and reused on re-enabling. The listener, which onDisable
    // removes, is added on every enable.
    if (m_clParamManager == null) {
      m_clParamManager = new ParamManager(ip);
      m_clUsbXManager = new UsbxManager(ip, m_clParamManager);
    }
    MxSystem.getMxSystem().addPropertyChangeListener(this);
    // Skips the dialog while an IOC file is loading. The family must equal "STM32N6" exactly,
    // including case.
    if(!MxSystem.isloadingIOC() && MxSystem.getMxSystem().getMcu().getFamily().equals("STM32N6")){
      GuiUtils.showOptionDialog(
          MicroXplorer.getMainFrame(),
          creatPanelGUI(),
          "USBX Middleware",
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,
          AppliInfo.getApplicationIcon());
    }
  }


  /**
   * Builds the dialog body: one label in a vertical BoxLayout panel. The leading html tag makes
   * Swing render the label text as HTML.
   */
  private JPanel creatPanelGUI(){
    JLabel msg = new JLabel();
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
    controlPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    controlPanel.add(msg);
    msg.setText("<html> The USBX Middleware should be enabled in the same context as USB1_OTG_HS and USB2_OTG_HS </html");
    return controlPanel;
  }

  @Override
  public void propertyChange(PropertyChangeEvent clEvent) {
    log.debug("start  propertyChange USBX " + clEvent.getPropertyName());

    // only handle changes made by the MCU or MxSystem
    if (m_clParamManager != null && (clEvent.getSource() instanceof Mcu || clEvent.getSource() instanceof MxSystem)) {
      String sOldValue = "";
      switch (clEvent.getPropertyName()) {
        case "EventMcuSetIPParameter":
          // For these event names the old value carries the instance name of the IP being changed,
          // so other IP instances' events are ignored.
          sOldValue = (String) clEvent.getOldValue();
          if (sOldValue.equals(ip.getInstanceName())) {
            m_clParamManager.updateIpParameters();
          }
          break;
        case "EventMcuChangeMode":
          sOldValue = (String) clEvent.getOldValue();
          if (sOldValue.equals(ip.getInstanceName())) {
            m_clParamManager.updateIpParameters();
            // Parameters are refreshed first, then the new Mode carried by the event goes to
            // UsbxManager.
            m_clUsbXManager.modeChange((Mode) clEvent.getNewValue());
          }
          break;
        default:
          break;
      }
    }

    log.debug("end propertyChange USBX " + clEvent.getPropertyName());
  }


  /**
   * Debug entry point: registers this plugin's view for IP names matching the regex "USBX.*", then
   * starts the main application.
   */
  public static void main(String[] args) {
    IpPluginManagement.registerViewForDebug(Usbx.class, "USBX.*");
    MicroXplorer.main(args);
  }
  
  /**
   * Recomputes the state inside ParamManager, then copies it into the inherited mState; needs
   * onEnable to have created the manager.
   */
  public void setConfigurationState() {
    m_clParamManager.setConfigurationState();
    mState = m_clParamManager.getConfigurationState();
  } 

  @Override
  public List<String> getDependencyList(){
   // Needs onEnable to have run, because m_clParamManager starts as null.
   return m_clParamManager.fetchSharedComponentsDependency();
  }
}
