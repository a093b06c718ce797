// Stand-in for the host program: an IP's parameters view with its "Restore Default" and "Apply"
// buttons.
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MainPanel extends JPanel {
  private static final long serialVersionUID = 1L;

  public MainPanel(IPUIPlugin plugin, ParamManager paramManager, IpParametersView view) {
    super(new BorderLayout());
    add(view);
    JButton restore = new JButton("Restore Default");
    restore.addActionListener(e -> {
      view.restoreDefaultValues();
      view.populate();
    });
    JButton apply = new JButton("Apply");
    apply.addActionListener(e -> view.apply());
    JPanel buttons = new JPanel();
    buttons.add(restore);
    buttons.add(apply);
    add(buttons, BorderLayout.SOUTH);
  }
}
