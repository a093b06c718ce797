// Stand-in for the host program: it loads an .ioc project file, creates the plug-in registered
// for the USBX IP and shows in its main frame a check box a USBX mode, the plug-in's panel while a
// mode is set and a status line with the plug-in's configuration state and dependencies.
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MicroXplorer {
  /** Texts of the ButtonStateConstants values */
  private static final String[] STATES = {"not configured", "configured", "configuration error"};
  private static JFrame mainFrame;
  private static JPanel modesPanel;
  private static JLabel status;
  private static Component pluginUI;
  private static IP ip;
  private static IPUIPlugin plugin;
  private static boolean enabled;

  public static JFrame getMainFrame() {
    return mainFrame;
  }

  /** args[0]: the .ioc project file */
  public static void main(String[] args) {
    Properties ioc = new Properties();
    try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
      ioc.load(reader);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    ip = new IP("USBX");
    List<String> modesSet = Arrays.asList(ioc.getProperty("USBX.Modes", "").split(","));
    MxSystem.loadIOC(new Mcu(ioc.getProperty("Mcu.Family"), ioc.getProperty("Mcu.Die"), List.of(ip)), () -> {
      for (Mode mode : ip.getModes()) {
        mode.set(modesSet.contains(mode.getInternalName()));
      }
      for (Parameter parameter : ip.getParameters()) {
        parameter.setCurrentValue(ioc.getProperty("USBX." + parameter.getName(), parameter.getDefaultValue()));
      }
      plugin = IpPluginManagement.createPlugin(ip);
      enabled = !ip.getAllModesSet().isEmpty();
      if (enabled) {
        plugin.onEnable();
      }
    });

    mainFrame = new JFrame("USBX - " + args[0]);
    modesPanel = new JPanel();
    modesPanel.setLayout(new BoxLayout(modesPanel, BoxLayout.Y_AXIS));
    status = new JLabel(" ");
    status.setName("status");
    pluginUI = null;
    mainFrame.add(modesPanel, BorderLayout.WEST);
    mainFrame.add(status, BorderLayout.SOUTH);
    PropertyChangeListener statusListener = e -> {
      if (e.getPropertyName().equals("EventMcuSetIPParameter")) {
        showStatus();
      }
    };
    MxSystem.getMxSystem().addPropertyChangeListener(statusListener);
    mainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mainFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        MxSystem.getMxSystem().removePropertyChangeListener(statusListener);
        plugin.onDisable();
      }
    });
    rebuild();
    mainFrame.setSize(900, 500);
    mainFrame.setVisible(true);
  }

  private static void tick(Mode mode, boolean set) {
    mode.set(set);
    if (set && !enabled) {
      enabled = true;
      plugin.onEnable();
    }
    MxSystem.getMxMcu().fireModeChange(ip, mode);
    rebuild();
  }

  private static void rebuild() {
    modesPanel.removeAll();
    for (Mode mode : ip.getModes()) {
      JCheckBox box = new JCheckBox(mode.getUserName(), mode.isSet());
      box.addActionListener(e -> tick(mode, box.isSelected()));
      modesPanel.add(box);
    }
    if (pluginUI != null) {
      mainFrame.remove(pluginUI);
    }
    pluginUI = ip.getAllModesSet().isEmpty() ? null : plugin.getUI();
    if (pluginUI != null) {
      mainFrame.add(pluginUI, BorderLayout.CENTER);
    }
    showStatus();
    mainFrame.revalidate();
    mainFrame.repaint();
  }

  private static void showStatus() {
    if (enabled) {
      plugin.setConfigurationState();
      status.setText("USBX: " + STATES[plugin.getConfigurationState()] + "; shared components: " + plugin.getDependencyList());
    }
  }
}
