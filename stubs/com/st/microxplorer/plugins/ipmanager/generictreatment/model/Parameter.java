// Stand-in for the host program: a parameter of an IP.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

public class Parameter {
  private final String name;
  private final String type;
  private final String defaultValue;
  private final boolean hasCheck;
  /** The parameter is visible while a mode set has an internal name that starts with this */
  private final String condition;
  private String currentValue;

  public Parameter(String name, String type, String defaultValue, boolean hasCheck, String condition) {
    this.name = name;
    this.type = type;
    this.defaultValue = defaultValue;
    this.hasCheck = hasCheck;
    this.condition = condition;
    this.currentValue = defaultValue;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public boolean getHasCheck() {
    return hasCheck;
  }

  public String getCondition() {
    return condition;
  }

  public String getCurrentValue() {
    return currentValue;
  }

  public void setCurrentValue(String currentValue) {
    this.currentValue = currentValue;
  }
}
