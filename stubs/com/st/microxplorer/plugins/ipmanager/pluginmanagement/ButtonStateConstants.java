// Stand-in for the host program: the configuration states of an IP.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

public interface ButtonStateConstants {
  int NOT_CONFIGURED = 0;
  int CONFIGURED = 1;
  int CONFIGURATION_ERROR = 2;
}
