// Stand-in for the host program: the table of an IP's visible parameters, filled when shown and
// again after every edit and every restore.
package com.st.microxplorer.plugins.ipmanager.generictreatment.gui;

import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.Parameter;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParameterProperty;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class IpParametersView extends JPanel {
  private static final long serialVersionUID = 1L;

  protected ParamManager paramManager;
  private List<ParameterProperty> rows = new ArrayList<>();
  private final AbstractTableModel model = new AbstractTableModel() {
    private static final long serialVersionUID = 1L;

    @Override
    public int getRowCount() {
      return rows.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int column) {
      return column == 0 ? "Parameter" : "Value";
    }

    @Override
    public Object getValueAt(int row, int column) {
      return column == 0 ? rows.get(row).getName() : rows.get(row).getValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      return column == 1;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      ParameterProperty property = rows.get(row);
      property.setValue(value);
      verifyFieldAction(property);
      populate();
    }
  };

  public IpParametersView(ParamManager paramManager) {
    super(new BorderLayout());
    this.paramManager = paramManager;
    add(new JScrollPane(new JTable(model)));
  }

  @Override
  public void addNotify() {
    super.addNotify();
    populate();
  }

  public void populate() {
    List<ParameterProperty> properties = new ArrayList<>();
    for (Parameter parameter : paramManager.getIpParameters()) {
      properties.add(new ParameterProperty(parameter));
    }
    doSpecificStaffOnPropertiesBeforePopulating(properties);
    rows = properties;
    model.fireTableDataChanged();
  }

  protected void doSpecificStaffOnPropertiesBeforePopulating(List<ParameterProperty> properties) {
  }

  public void verifyFieldAction(ParameterProperty property) {
    property.getCorrespondingParameter().setCurrentValue(String.valueOf(property.getValue()));
  }

  public void apply() {
    for (Parameter parameter : paramManager.getIpParameters()) {
      paramManager.setParameter(parameter);
    }
  }

  public boolean restoreDefaultValues() {
    for (Parameter parameter : paramManager.getIpParameters()) {
      parameter.setCurrentValue(parameter.getDefaultValue());
    }
    return true;
  }
}
