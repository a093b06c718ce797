// Stand-in for the host program: one row of the parameters view, a parameter and the value being
// edited.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

public class ParameterProperty {
  private final Parameter parameter;
  private Object value;

  public ParameterProperty(Parameter parameter) {
    this.parameter = parameter;
    this.value = parameter.getCurrentValue();
  }

  public String getName() {
    return parameter.getName();
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public Parameter getCorrespondingParameter() {
    return parameter;
  }
}
